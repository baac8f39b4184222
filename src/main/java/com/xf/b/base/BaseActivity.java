/*
 * Base screen for the app. onCreate registers each activity in the shared App.allActivitys list,
 * sets up the network helper, loading dialog and analytics, and fixes portrait orientation. It
 * then calls the subclass's initWidget followed by initBar. onDestroy removes the activity from
 * that list, which finishAll uses to close every screen before ending the process. Clicks pass
 * through onClick, which throttles them before handing them to widgetClick, and helpers post or
 * clear a single notification or open the login screen.
 */
package com.xf.b.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ab.activity.AbActivity;
import com.sk.jujiao.R;
import com.umeng.analytics.MobclickAgent;
import com.xf.b.activity.BLogin;
import com.xf.b.api.BNetAPI;
import com.xf.b.global.App;
import com.xf.b.global.BApplication;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.LoadingDialog;
import com.miratra.utils.L;

public abstract class BaseActivity extends AbActivity implements
		View.OnClickListener {
	protected BApplication appliation;
	private long mLastClickTime;
	public BNetAPI napi;
	private IOSDialog dialog;
	public LoadingDialog lDialog;
	public App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d("页面 oncreate:" + this);
		appliation = (BApplication) this.getApplication();
		app = appliation.getApp();
		// Added here and removed in onDestroy, so the list holds the screens that are still alive
		// for finishAll.
		app.allActivitys.add(this);
		napi = BNetAPI.getInstance(this);
		lDialog = new LoadingDialog(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 只能竖屏
		// 开启调试模式
		MobclickAgent.setDebugMode(true);
		// 关闭默认的页面时长统计
		MobclickAgent.openActivityDurationTrack(false);
		// napi, lDialog and app are assigned above, so initWidget implementations can already use
		// them.
		initWidget();
		initBar();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.allActivitys.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 退出所有页面并结束进程
	 * 
	 */
	public void finishAll() {
		MobclickAgent.onKillProcess(this);
		// Finishes every registered screen and empties the shared list, then System.exit(0) ends
		// the whole process.
		for (Activity act : app.allActivitys) {
			act.finish();
		}
		app.allActivitys.clear();
		System.exit(0);
	}

	/**
	 * 初始化widget
	 * 
	 */
	public abstract void initWidget();

	/**
	 * widget点击事件
	 * 
	 */
	public abstract void widgetClick(View v);

	/**
	 * 页面点击控制处理
	 */
	@Override
	public void onClick(View v) {
		// Drops clicks that come less than 300 ms after the last accepted one, and rejected clicks
		// do not move the timestamp. If a click is accepted at 1000 ms, one at 1250 ms is ignored
		// and one at 1300 ms passes, since 300 is not below 300.
		if (System.currentTimeMillis() - mLastClickTime < 300) {
			return;
		}
		mLastClickTime = System.currentTimeMillis();
		widgetClick(v);
	}

	/**
	 * 显示notification 传入消息内容 和 时间
	 * 
	 * @param msg
	 * @param time
	 *            time为0 则不删除通知
	 */
	public void showNote(String msg, final long time) {
		CharSequence tickerText = ":" + msg;
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	
		int icon = R.drawable.ic_launcher; // icon from resources
 
		long when = System.currentTimeMillis(); // notification time
 
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Context context = getApplicationContext(); // application Context
		CharSequence contentTitle = getText(R.string.app_name); // message
																// title
		CharSequence contentText = tickerText; // message text
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		  //设置属性值
        mNotificationManager.createNotificationChannel(new NotificationChannel("note", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
        notification = new Notification.Builder(context, "note").setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
                .setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).build();
        // Every note uses id 0, so a new call replaces the one shown, and a pending clear from an
        // earlier call removes whichever note is current.
        mNotificationManager.notify(0, notification);
		// A time of 0 keeps the note until it is dismissed; otherwise a background thread sleeps
		// that many milliseconds, then cancels id 0.
		if (time != 0) {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(time);
						clearNote();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 显示notification, 5秒后删除
	 * 
	 * @param msg
	 */
	public void showNote(String msg) {
		showNote(msg, 5000L);
	}

	/**
	 * 初始化标题栏
	 * 
	 */
	public void initBar() {

		// Styles the inherited title bar; subclasses override this and call super first, as
		// NewBaseAct does.
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("Bicycle");
		mAbTitleBar.setTitleTextColor(Color.BLACK);
		mAbTitleBar.setTitleTextSize(18);
		mAbTitleBar.setBackgroundColor(Color.WHITE);
		mAbTitleBar.setLogo(R.drawable.b_title_back);
		mAbTitleBar.isTitleClickDefualt(true, true);

		mAbTitleBar.getLogoView();
		mAbTitleBar.setTitleBarGravity(Gravity.LEFT, Gravity.CENTER);

	}

	/**
	 * 清除通知
	 * 
	 */
	public void clearNote() {
		L.d("删除通知");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}

	/**
	 * app是否已经挂掉
	 */

	private boolean isAppNull() {
		boolean temp = false;

		if (app == null) {
			L.e("app == null");
			temp = true;
		}
		return temp;
	}

	/**
	 * 跳转到login页面
	 * 
	 */
	public void goLogin() {
		
		Intent it = new Intent(this, BLogin.class);
		startActivity(it);
	}
	
	/**
	 * 检测是否挂掉 挂掉就进入登录页面
	 */
	private void checkAppNull() {
		L.d("检测程序是否挂掉");

		// A missing App reference only logs and opens the login screen, leaving the current screen
		// open.
		if (isAppNull()) {
			L.e(this + "-------------APP已经挂了,需要重新登录----------");
			goLogin();
		}

	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public boolean showLogin() {
		boolean temp = false;
		// Opens the login screen and returns true when App.bUser is null; false means a user is
		// present.
		if (App.bUser == null) {
			goLogin();
			temp = true;
		}
		return temp;
	}

}
