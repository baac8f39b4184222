/*
 * Shows an amount prefixed with the yuan sign. At construction init reads the current text, and if
 * AbStrUtil accepts it as money it is parsed and rewritten through setMoney.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ab.util.AbStrUtil;

/**
 * @description 金额系列
 */

public class TextMoney extends TextView {

	private String strMoney;
	private double money=0;
	private String icon = "￥";
	private Context context;

	public TextMoney(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TextMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TextMoney(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	protected void init(){
		String str = getText().toString();
		if(AbStrUtil.isMoney(str)){
		setMoney(Double.valueOf(str));
		}

	}

	public void setMoney(double money) {
		this.money = money;
		// Double concatenation keeps Java's default form, so 12 displays as ￥12.0.
		strMoney = money + "";
		setText(icon + strMoney);
	}
	
	public double getMoney(){
		return money;
	}
}
