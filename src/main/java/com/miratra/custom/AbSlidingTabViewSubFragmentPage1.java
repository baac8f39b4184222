/*
 * A subclass that adds nothing to AbSlidingTabViewSubFragment2 and behaves exactly like it.
 */
package com.miratra.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页用的滑动标签页, 同AbSlidingTabViewSubFragment2
 */
public class AbSlidingTabViewSubFragmentPage1 extends AbSlidingTabViewSubFragment2 {

	public AbSlidingTabViewSubFragmentPage1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
