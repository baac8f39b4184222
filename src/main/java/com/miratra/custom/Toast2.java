/*
 * Shows a Toast and cancels it after the given number of milliseconds from the main-thread
 * Handler.
 */
package com.miratra.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可指定显示时长(毫秒)的Toast
 */
public class Toast2 {
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, String text, int duration) {
		// Durations over 3000 ms use the long length and shorter ones the short length. The cancel
		// still fires after the given time either way.
		final Toast toast = Toast.makeText(context, text, duration > 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
