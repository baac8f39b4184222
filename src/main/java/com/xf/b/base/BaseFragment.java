package com.xf.b.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ab.http.AbHttpUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.umeng.analytics.MobclickAgent;
import com.xf.b.api.BNetAPI;
import com.xf.b.global.App;
import com.xf.b.global.BApplication;
import com.miratra.custom.LoadingDialog;
import com.miratra.utils.L;

/**
 * Must be hosted by a BaseActivity. onCreate casts the host and uses its application, title bar
 * and dialogs.
 */
public  abstract class BaseFragment extends Fragment implements
		View.OnClickListener {

	/** The m title bar. */
	protected AbTitleBar mAbTitleBar;

	/** activity的全局context对象 */
	protected BaseActivity mActivity = null;

	/** 网络类. */
	protected AbHttpUtil mAbHttpUtil;

	/** The l dialog. */
	protected LoadingDialog lDialog;

	protected App app;

	public BNetAPI napi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is not a BaseActivity.
		this.mActivity = (BaseActivity) getActivity();
		this.app = ((BApplication) mActivity.getApplication()).getApp();
		this.lDialog = new LoadingDialog(this.mActivity);
		// The title bar belongs to the host activity and is shared by all its fragments.
		this.mAbTitleBar = this.mActivity.getTitleBar();
		this.mAbHttpUtil = AbHttpUtil.getInstance(this.mActivity);
		this.mAbHttpUtil.setDebug(true);
		napi = BNetAPI.getInstance(mActivity);
	}

	/**
	 * Inits the action bar.
	 */
	public abstract void initActionBar();

	/**
	 * Inits the widget.
	 * 
	 * @param v
	 *            the v
	 */
	public abstract void initWidget(View v);

	/**
	 * Widget click.
	 * 
	 * @param v
	 *            the v
	 */
	public abstract void widgetClick(View v);

	@Override
	public void onClick(View v) {
		// Unlike BaseActivity, there is no 300 ms double-click filter here.
		widgetClick(v);
	}

	/**
	 * Show toast.
	 * 
	 * @param msg
	 *            the msg
	 */
	public void showToast(String msg) {
		mActivity.showToast(msg);
	}

	/**
	 * Sliding enable.
	 * 
	 * @param flag
	 *            the flag
	 */
	public void slidingEnable(boolean flag) {
	}

	/**
	 * Show content.
	 */
	public void showContent() {
	}

	/**
	 * Show fragment.
	 * 
	 * @param fragment
	 *            the fragment
	 */
	public void showFragment(BaseFragment fragment, boolean isAnim) {
	}

	/**
	 * Show fragment.
	 * 
	 * @param fragment
	 *            the fragment
	 */
	public void showFragment(BaseFragment fragment) {
	}

	public void toggleFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes right-side views from the shared title bar so they do not stay for the next
		// page.
		mActivity.getTitleBar().clearRightView();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * 统计页面结束
	 */
	@Override
	public void onPause(){
		super.onPause();
		// The page name is the class name and must match the one passed to onPageStart in
		// onResume.
		MobclickAgent.onPageEnd(getClass().getName());
	}

	/*
	 * 统计页面开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	public void showDialog(String msg) {
		mActivity.showProgressDialog(msg);
	}

	public void dissmissDialog() {
		mActivity.removeProgressDialog();
	}

	/**
	 * app是否已经挂掉
	 */

	public boolean isAppNull() {
		boolean temp = false;
		if (app == null) {
			L.e("app == null");
			temp = true;
		}
		return temp;
	}
}
