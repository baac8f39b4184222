/*
 * Verifies a mobile number with a code before moving on to setting a password. The number arrives
 * as the mobile extra and is locked. The user asks for a code with btnCode and submits it with
 * btnOk. Both clicks go through widgetClick to doGetVarification and doCheckCode. Each of those
 * checks its inputs with the check helpers before calling napi, and each shows lDialog from
 * onTimeArrived until onFinish. Only a 200 reply to the code check opens BPwd, carrying the mobile
 * and code.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.TimeButton;

public class BForget extends NewBaseAct implements OnFocusChangeListener {
	private TimeButton btnCode;
	private ClearEditText etMobile;
	private ClearEditText etCode;
	private Button btnOk;
	private Bundle savedInstanceState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate so that the field is already set if the base class builds
		// the widgets from there; initWidget hands it to btnCode.onCreate.
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initBar() {
		super.initBar();
		tintManager.setTintColor(getResources().getColor(
				R.color.b_title_bg_white));
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText(R.string.b_titile_reg_first);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		
		setAbContentView(R.layout.b_act_varify);
		
		etMobile = (ClearEditText)findViewById(R.id.etMobile);
		String mobile = getIntent().getStringExtra("mobile");
		if(!AbStrUtil.isEmpty(mobile)){
			etMobile.setText(mobile);
		}
		// The field is read-only, so the number from the mobile extra is what both requests send.
		etMobile.setEnabled(false);
		etCode = (ClearEditText)findViewById(R.id.etCode);
		etCode.requestFocus();// 请求焦点
		etMobile.setOnFocusChangeListener(this);
		btnCode = (TimeButton)findViewById(R.id.btnCode);
		btnCode.onCreate(savedInstanceState);
		btnCode.setOnClickListener(this);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCode.startDisable();
		
		
	}
	private void doGetVarification() {
		String mobile = etMobile.getText().toString();
		if (checkMobile()) {
			// A successful reply changes nothing on screen; only a network failure gives the user
			// feedback.
			napi.getRegCode(mobile, new AbStringHttpResponseListener(){
				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
					lDialog.show();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					lDialog.dismiss();
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					super.onFailure(statusCode, content, error);
					showToast("网络错误");
				}
			});
		}
	}
	private boolean checkMobile() {
		String mobile = etMobile.getText().toString();
		boolean flag = true;
		// The toast is a side effect of the check, so callers show no message of their own when it
		// returns false.
		if (!AbStrUtil.isMobileNo(mobile)) {
			flag = false;
			showToast("请输入正确的手机号码");
		}
		return flag;
	}
	private boolean checkCode() {
		String code = etCode.getText().toString();
		boolean flag = true;
		if (AbStrUtil.isEmpty(code)) {
			flag = false;
			showToast("请输入验证码");
		}
		return flag;
	}
	@Override
	public void widgetClick(View v) {

		if (v == btnCode) {
			doGetVarification();
		} else if (v == btnOk) {
			doCheckCode();
		}
	}
	private void doCheckCode() {
		String code = etCode.getText().toString();
		String mobile = etMobile.getText().toString();
		// Short-circuit order: a bad mobile number shows only its own toast and the code is not
		// checked. Both checks must pass before any request is sent.
		if (checkMobile() && checkCode()) {
			napi.checkCode(mobile, code, new AbStringHttpResponseListener() {

				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
					lDialog.show();
				}
				
				
				@Override
				public void on200(BResponse result) {
					super.on200(result);
					// Only a 200 reply moves on to the password screen; other replies show the
					// server's State text.
					goPwd();
				}
				
				@Override
				public void onNot200(BResponse result) {
					super.onNot200(result);
					showToast(result.State);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					lDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					super.onFailure(statusCode, content, error);
					showToast("网络错误");
				}
			});

		}
	}
	
	private void goPwd(){
		String code = etCode.getText().toString();
		String mobile = etMobile.getText().toString();
		Intent it = new Intent(this, BPwd.class);
		it.putExtra("mobile", mobile);
		it.putExtra("code", code);
		startActivity(it);
		// Removes the reg extra from this screen's intent, then finishes the screen so that Back
		// from BPwd skips this step. The slide animation is set after finish.
		getIntent().removeExtra("reg");
		finish();
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Registering this activity as the focus listener takes the place of any listener the
		// field had. The event is therefore passed on to the field's own onFocusChange.
		if (v == etMobile) {
			ClearEditText et = (ClearEditText) v;
			et.onFocusChange(et, hasFocus);
		}
	}
}
