/*
 * Draws 27 labels, "#" then A to Z, in equal bands from top to bottom, and turns each touch's y
 * into a band index. onTouchEvent stores the touched index in choose, which onDraw paints red, and
 * calls the listener only when that index changes. Lifting or cancelling the touch clears choose
 * and the grey backdrop.
 */
package com.xf.b.activity.map.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z side bar beside a sorted list. Touching or sliding over it reports the letter under the
 * finger each time it changes.
 */
public class MyLetterAlistView extends View {

	private static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterAlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every label gets the same band height; for example, a 540 px tall view gives 20 px
		// bands.
		float singleHeight = getHeight() / (float) letters.length;
		// Text is 70% of the smaller of band height and view width, so labels fit a bar that is
		// either narrow or short. For example, a 20 px band in a 30 px wide bar gives 14 px text.
		paint.setTextSize(Math.min(singleHeight, getWidth()) * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// Placing the baseline at 0.8 of the band keeps each glyph inside its own band instead
			// of above it.
			canvas.drawText(letters[i], x, singleHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This is the band math of onDraw run backwards. For example, y = 250 in a 540 px view
		// gives 250 / 540 * 27 = 12.5, cast to 12, which is "L". A finger dragged above or below
		// the view gives an index out of range, and the checks below ignore it.
		int c = (int) (event.getY() / getHeight() * letters.length);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
		} else if (c != choose && c >= 0 && c < letters.length) {
			choose = c;
			setBackgroundColor(0x22000000);
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
