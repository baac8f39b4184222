/*
 * Base service that fetches the shared App from BApplication in onCreate and offers helpers to
 * show a toast or post a numbered notification. Notifications go through the "note" channel, which
 * is created on each post, and carry the default sound and lights.
 */
package com.xf.b.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sk.jujiao.R;
import com.xf.b.global.App;
import com.xf.b.global.BApplication;

/**
 * 基础服务
 */
public abstract class BaseService extends Service {

	// application
	public BApplication application;

	/** The app. */
	protected App app;

	@Override
	public void onCreate() {
		super.onCreate();

		// 获得Application
		this.application = (BApplication) this.getApplication();
		// app is available to subclasses only after this super.onCreate call.
		this.app = application.getApp();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 显示toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 发送通知
	 * 
	 * @param msg
	 *            通知内容
	 * @param no
	 *            通知编号
	 */
	public void showNotiy(String msg, int no) {
		showNotiy(msg, no, null);
	}

	/**
	 * no is the notification id: posting again with the same number replaces the earlier
	 * notification, while different numbers are shown side by side.
	 */
	public void showNotiy(String msg, int no, Intent notificationIntent) {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 
		int icon = R.drawable.ic_launcher;
 
		CharSequence tickerText = "" + msg;
 
		long when = System.currentTimeMillis();
 
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		Context context = getApplicationContext();
		CharSequence contentTitle = getText(R.string.app_name);
		CharSequence contentText = tickerText;

		// A null intent, as passed by the two-argument overload, becomes an empty Intent so the
		// PendingIntent has one to wrap.
		if (notificationIntent == null) {
			notificationIntent = new Intent();
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		// 设置属性值
		mNotificationManager.createNotificationChannel(new NotificationChannel("note", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
		// The sound and lights defaults set on the first Notification object are copied into the
		// builder, so they carry over when it is rebuilt.
		notification = new Notification.Builder(context, "note").setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).setDefaults(notification.defaults).build();
		mNotificationManager.notify(no, notification);

	}

}
