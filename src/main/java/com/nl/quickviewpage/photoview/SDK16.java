/*
 * Wraps View.postOnAnimation, an API 16 call, so a Runnable runs on the next animation frame.
 */
package com.nl.quickviewpage.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}

}
