/*
 * Logging helpers under one tag, plus a single shared timer.
 */
package com.miratra.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "jujiao";
	/**
	 * One static start time is shared, so nested ts calls overwrite each other.
	 */
	private static long startTime;

	public static void d(String msg) {
		// Concatenating with "" logs a null message as the text null.
		Log.d(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	/** 开始计时 */
	public static void ts() {
		startTime = System.currentTimeMillis();
	}

	/** 结束计时,打印耗时 */
	public static void te() {
		Log.d(TAG, "耗时:" + (System.currentTimeMillis() - startTime) + "ms");
	}
}
