/*
 * Builds one equal-width TextView per title and marks the one at value with white text on the
 * font_org colour; the others are grey on transparent. Clicking a label makes its index the value.
 */
package com.xf.b.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.jujiao.R;

/**
 * A row of choices of which one is chosen; the value is the index of the chosen one.
 */
public class BSeek extends LinearLayout implements View.OnClickListener {
	private int value = 0;

	public BSeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTitle(String[] titles) {
		removeAllViews();
		for (String title : titles) {
			TextView tv = new TextView(getContext());
			tv.setText(title);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 20, 0, 20);
			tv.setOnClickListener(this);
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Applies the kept value again, so a new set of titles shows the earlier choice.
		setValue(value);
	}

	public void setValue(int value) {
		// The value is not range-checked. For example, setValue(5) with three titles keeps 5 and
		// leaves every label unmarked.
		this.value = value;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setTextColor(i == value ? Color.WHITE : Color.GRAY);
			tv.setBackgroundColor(i == value ? getResources().getColor(R.color.font_org) : Color.TRANSPARENT);
		}
	}

	public int getValue() {
		return value;
	}

	@Override
	public void onClick(View v) {
		// indexOfChild gives the clicked label's place, 0 for the first.
		setValue(indexOfChild(v));
	}
}
