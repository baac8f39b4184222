/*
 * Counts a number up from zero on screen: an ObjectAnimator drives the float property named
 * number, which reaches setNumber through its setter, and setNumber formats each frame by the
 * chosen decimal mode.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

public class NumberTextView extends TextView {
	float number;
	long duration = 1000;
	private NumScollType scollType=NumScollType.FLoatNone;

	public NumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores both the type and the time, so later one-argument calls reuse this duration.
	 */
	public void showNumberWithAnimation(float number, long time,NumScollType type) {
		this.scollType = type;
		duration = time;
		showNumberWithAnimation(number, duration);
	}

	public void showNumberWithAnimation(float number) {
		showNumberWithAnimation(number, duration);
	}

	public void showNumberWithAnimation(float number, long time) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "number", 0, number);
		objectAnimator.setDuration(time);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.start();
	}

	public float getNumber() {
		return number;
	}

	public void setNumber(float number) {
		this.number = number;
		
		if(scollType==NumScollType.FLoatNone){
			// Width 2 with zero padding: 5.0 shows as 05, while one-decimal mode turns 5.25 into
			// 5.3 because the text already exceeds two characters.
			setText(String.format("%1$02.0f", number));
		}else if(scollType==NumScollType.FLoatOne ){
			setText(String.format("%1$02.1f", number));
		}else if(scollType==NumScollType.FloatTwo){
			setText(String.format("%1$02.2f", number));
		}
	}

}
