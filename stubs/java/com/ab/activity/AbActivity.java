/*
 * Stands in for AndBase's AbActivity (a small replacement written for this project).
 */
package com.ab.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.titlebar.AbTitleBar;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * A FragmentActivity whose onCreate builds the title bar and, below it, the frame that
 * setAbContentView fills.
 */
public class AbActivity extends FragmentActivity {

	protected AbTitleBar mAbTitleBar;
	protected SharedPreferences abSharedPreferences;
	protected LayoutInflater mInflater;
	protected SystemBarTintManager tintManager;
	private FrameLayout contentLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		abSharedPreferences = getSharedPreferences("app_share", MODE_PRIVATE);
		mAbTitleBar = new AbTitleBar(this);
		contentLayout = new FrameLayout(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mAbTitleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
		root.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Tints the status bar only when the theme makes it translucent.
		tintManager = new SystemBarTintManager(this);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void setAbContentView(int layoutResID) {
		contentLayout.removeAllViews();
		mInflater.inflate(layoutResID, contentLayout);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public void showIOSDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public void showIOSDialog(int resId) {
		showIOSDialog(getString(resId));
	}

	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void removeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
