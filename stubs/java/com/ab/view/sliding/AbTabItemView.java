/*
 * Stands in for AndBase's AbTabItemView (a small replacement written for this project).
 */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab: a text with compound drawables, and an optional red badge dot. */
public class AbTabItemView extends LinearLayout {

	private final TextView textView;
	private int index;
	private boolean badge;

	public AbTabItemView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void init(int index, String text) {
		this.index = index;
		textView.setText(text);
	}

	public int getIndex() {
		return index;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTabTextColor(int color) {
		textView.setTextColor(color);
	}

	/** The text size in pixels. */
	public void setTabTextSize(int size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTabBackgroundResource(int resid) {
		setBackgroundResource(resid);
	}

	/** Drawables without bounds get their intrinsic size. */
	public void setTabCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		for (Drawable d : new Drawable[] { left, top, right, bottom }) {
			if (d != null && d.getBounds().isEmpty()) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
		}
		textView.setCompoundDrawables(left, top, right, bottom);
	}

	void setBadge(boolean show) {
		badge = show;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (badge) {
			float r = 4 * getResources().getDisplayMetrics().density;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(getWidth() / 2f + 6 * r, 3 * r, r, paint);
		}
	}
}
