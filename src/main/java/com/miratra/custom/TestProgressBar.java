/*
 * Animates the bar's progress from zero to a target value with a bounce at the end, by letting an
 * ObjectAnimator call the inherited progress setter by property name.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @Decription: 入场动画
 */
public class TestProgressBar extends ProgressBar {
	private int progress = 0;

	public TestProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
     *
     * @param progress   动画执行的数值
     * @param time       动画执行的时间
     */
    public void showNumberWithAnimation(int progress, long time) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "progress", 0, progress);
        // The run begins 100 ms after start(), so it ends after time plus 100 ms.
        objectAnimator.setStartDelay(100);
        objectAnimator.setDuration(time);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.start();
    }
}
