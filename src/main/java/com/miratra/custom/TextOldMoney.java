/*
 * Shows an original price as a TextMoney whose text is drawn struck through.
 */
package com.miratra.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * @description 原价
 */

public class TextOldMoney extends TextMoney {
	private Context context;

	public TextOldMoney(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TextOldMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TextOldMoney(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * TextMoney's constructors also call init, so this override runs there and again here;
	 * setFlags replaces the paint's whole flag set with the strike-through flag.
	 */
	@Override
	protected void init() {
		super.init();
		getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
