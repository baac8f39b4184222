/*
 * Broadcast receiver described as for Bluetooth, whose onReceive does nothing with any intent.
 */
package com.xf.b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @describe: 蓝牙Receiver
 */
public class BBtReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
