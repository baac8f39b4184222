/*
 * Hosts the app's main screen: a bottom tab bar of five fragments, a publish button and the title
 * bar. While resumed it listens for a non-exported broadcast about new chat messages and shows a
 * badge on the message tab, and on each resume it sets the badge from the chat SDK's unread count.
 * Back does not close the screen: the first press arms a three-second window, and a second press
 * inside it sends the user to the home screen. A new intent carrying index 3 switches to the
 * message tab.
 */
package com.xf.b.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.view.sliding.AbBottomTabView;
import com.easemob.chat.EMChatManager;
import com.sk.jujiao.R;
import com.xf.b.activity.fragment.BMe;
import com.xf.b.activity.fragment.BMsgFra;
import com.xf.b.activity.fragment.BQuanNei;
import com.xf.b.activity.fragment.BQuanWai;
import com.xf.b.base.BaseActivity;
import com.xf.b.global.App;

import java.util.ArrayList;
import java.util.List;

public class BHome extends BaseActivity {

	private Button btnPublish;
	/**
	 * Static and reassigned whenever initWidget runs; onNewIntent checks it for null before use.
	 */
	public static AbBottomTabView mBottomTabView;
	private List<Drawable> tabDrawables = null;


	/**
	 * Message code that mHanlder handles to close the exit window.
	 */
	private static final int READYEXIT = 50;

	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_home);
		
		btnPublish=(Button) findViewById(R.id.btnPublish);
		btnPublish.setOnClickListener(this);

		mBottomTabView = (AbBottomTabView) findViewById(R.id.mBottomTabView);
		initBottomTab();
		appliation.locOnece();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the badge receiver is active only while
		// this screen is in front; the two calls must stay paired, since unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		regHuanxinMsg();
		clearBage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	private void clearBage(){
		int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		if(unreadMsgCountTotal==0){
			mBottomTabView.hideBage();
		}else{
			mBottomTabView.showFraMsgBage();
		}
	}

	/**
	 * 接收环信消息提示
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Broadcasts that arrive with no logged-in user leave the badge unchanged.
			if(App.bUser!=null){
				mBottomTabView.showFraMsgBage();
			}
			
		}
	};

	private void regHuanxinMsg() {
		IntentFilter filter = new IntentFilter("com.action.huanxin.msg");
		registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
	}


	/**
	 * 初始化底部按钮显示
	 */
	private void initBottomTab() {
		mBottomTabView.setSlidingEnabled(false);

		// 实例化底部导航的各个子界面TabView
		BQuanWai b1 = new BQuanWai();
		BQuanNei b2 = new BQuanNei();
		// The third page is a bare Fragment with an empty label, placed between the circle tabs
		// and the message tab.
		Fragment b3=new Fragment();
		BMsgFra b4=new BMsgFra();
		BMe b5=new BMe();

		// A limit of five keeps every page of the five alive offscreen, so switching tabs does not
		// recreate the fragments.
		mBottomTabView.getViewPager().setOffscreenPageLimit(5);

		// 添加底部子界面的视图
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(b1);
		mFragments.add(b2);
		mFragments.add(b3);
		mFragments.add(b4);
		mFragments.add(b5);

		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("首页");
		tabTexts.add("聚交圈");
		tabTexts.add("");
		tabTexts.add("消息");
		tabTexts.add("我");
		mBottomTabView.setTabTextColor(getResources().getColor(R.color.black));
		mBottomTabView.setTabSelectColor(getResources().getColor(R.color.b_bar_font));
		mBottomTabView.setTabBackgroundResource(R.drawable.b_bg_touming);
		mBottomTabView.setTabLayoutBackground(0);

		// Two drawables per tab in tab order, ten for the five tabs.
		tabDrawables = new ArrayList<Drawable>();
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_sprot_n));
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_sprot_p));
		
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_zebra_n));
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_zebra_p));
		
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_new_n));
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_new_p));
		
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_find_n));
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_find_p));
		
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_me_n));
		tabDrawables.add(getResources().getDrawable(
				R.drawable.b_bar_me_p));
		// Each tab icon is drawn in a 72 by 72 box.
		mBottomTabView.setTabCompoundDrawablesBounds(0, 0, 72, 72);
		mBottomTabView.addItemViews(tabTexts, mFragments, tabDrawables);
		
		mBottomTabView.setTabPadding(0, 20, 0, 16);
	}

	@Override
	public void widgetClick(View v) {
		if(v==btnPublish){
			// The publish screen opens only when showLogin() returns false.
			if(!showLogin()){
				Intent it=new Intent(this,BPubGoods.class);
				startActivity(it);
			}
		}
	}
	
	@Override
	public void goLogin(){
		Intent it=new Intent(this,BLogin.class);
		startActivity(it);
	}
	
	@Override
	public void initBar(){
		super.initBar();
		mAbTitleBar.isTitleClickDefualt(false, false);
		mAbTitleBar.setBackgroundColor(Color.WHITE);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
		mAbTitleBar.setTitleText(R.string.b_title_zebra);
		mAbTitleBar.setVisibility(View.VISIBLE);
		final ImageView imgBack = mAbTitleBar.getLogoView();
		imgBack.setOnClickListener(this);
		imgBack.setVisibility(View.INVISIBLE);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		// Only back is consumed here; volume and other keys go on to the system.
		return super.onKeyDown(keyCode, event);
	}

	private boolean readyExit = false; // 令牌 ,防止过快点击按钮

	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 发射结束令牌信号
			case READYEXIT:
				readyExit = false;
				break;
			}

		}
	};

	/**
	 * Example: a press at 0 s arms readyExit and schedules READYEXIT for 3 s; a second press at 2
	 * s finds it set and goes home; a press at 4 s finds it already cleared and shows the toast
	 * again. Removing pending messages first keeps only one reset scheduled.
	 */
	private void exitApp() {
		mHanlder.removeMessages(READYEXIT);
		if (!readyExit) {
			// 如果令牌消失
			// 获得令牌,并启动令牌消失倒记时。告诉界面对按返回键的反馈
			readyExit = true;
			showToast("再点击一次退出到桌面");
			mHanlder.sendEmptyMessageDelayed(READYEXIT, 3000);
		} else {
			// Launching the HOME category sends the task to the background instead of finishing
			// this activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this new intent.
		setIntent(intent);
		int index = intent.getIntExtra("index", -1);
		// Only index 3, the message fragment added fourth, is handled; any other value, or the -1
		// default when the extra is missing, leaves the current tab.
		if (index == 3) {
			if(mBottomTabView!=null){
				mBottomTabView.setCurrentItem(3);
			}
		}
	}

}
