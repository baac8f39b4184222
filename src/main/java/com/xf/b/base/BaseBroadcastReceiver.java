/*
 * Base receiver that, on each broadcast, records the received Context and the BApplication it
 * belongs to for subclasses.
 */
package com.xf.b.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xf.b.global.BApplication;

/**
 * 广播基类
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver  {

	/** 全局上下文 */
	protected Context mContext;
	/** application */
	protected BApplication application;

	/**
	 * 保存上下文和Application
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both fields are set only here, so subclasses must call super.onReceive before using
		// them.
		this.mContext = context;
		// 获得Application
		this.application = (BApplication) context.getApplicationContext();
	}
}
