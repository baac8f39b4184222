/*
 * Second step of a phone-verification flow that either registers an account (opera 1) or resets a
 * forgotten password (opera 2), using the mobile number passed in the Intent. The code button asks
 * again for a code through napi.getRegCode or napi.getForgetCode. The confirm button either checks
 * the code with napi.checkCode and forwards to BPwd, or sends an MD5 hash of the new password with
 * napi.restPwd and returns to BLogin. Each request shows lDialog while it waits and dismisses it
 * in onFinish.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.TimeButton;

public class BRePwd extends NewBaseAct implements View.OnFocusChangeListener {

	private ClearEditText etMobile;
	private ClearEditText etCode;
	private ClearEditText etPwd;
	private TimeButton btnCode;
	private Button btnOk;
	/**
	 * Flow selector read from the "opera" extra: 1 for registration, 2 for password reset. It is
	 * -1 when the extra is absent, and then neither button starts a request.
	 */
	private int opera;
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate so that it is already set if initWidget runs from within
		// that call; initWidget passes it to TimeButton to restore the button's state.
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
		tintManager.setTintColor(getResources().getColor(R.color.b_title_bg_white));
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText(R.string.b_titile_reg_first);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_repwd);
		opera = getIntent().getIntExtra("opera", -1);
		etMobile = (ClearEditText) findViewById(R.id.etMobile);
		String mobile = getIntent().getStringExtra("mobile");
		if (!AbStrUtil.isEmpty(mobile)) {
			etMobile.setText(mobile);
		}
		// The number comes from the Intent and cannot be edited on this screen.
		etMobile.setEnabled(false);
		etPwd=(ClearEditText) findViewById(R.id.etPwd);
		etCode = (ClearEditText) findViewById(R.id.etCode);
		etCode.requestFocus();
		etMobile.setOnFocusChangeListener(this);

		btnCode = (TimeButton) findViewById(R.id.btnCode);
		btnCode.onCreate(savedInstanceState);
		btnCode.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		// The code button starts in its disabled state, so the user cannot request another code
		// right after arriving.
		btnCode.startDisable();
	}
	
	private void doGetCode() {
		String mobile = etMobile.getText().toString();
		if (!checkMobile()) {
			return;
		}
		AbStringHttpResponseListener l = new AbStringHttpResponseListener() {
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

		};
		// opera 2 asks for a reset code; any other value asks for a registration code.
		if (opera == 2) napi.getForgetCode(mobile, l); else napi.getRegCode(mobile, l);
	}

	private boolean checkMobile() {
		String mobile = etMobile.getText().toString();
		if (!AbStrUtil.isMobileNo(mobile)) {
			showToast("请输入正确的手机号码");
			return false;
		}
		return true;
	}

	private boolean checkCode() {
		String v = etCode.getText().toString();
		if (AbStrUtil.isEmpty(v)) {
			showToast("请输入验证码");
			return false;
		}
		return true;
	}

	@Override
	public void widgetClick(View v) {
		if (btnCode == v) {
			if(opera ==1){
				doGetCode();
			}else if(opera ==2){
				doGetCode();
			}
			return;
		}
		if (btnOk == v) {
			if(opera ==1){
				doCheckCode();
			}else if(opera ==2){
				doResetPwd();
			}
			return;
		}
	}

	private void doResetPwd() {
		String mobile = etMobile.getText().toString();
		// Checks run in this order: mobile, code, empty password, then length. Each check shows
		// its own message and stops at the first failure.
		if (!checkMobile()) {
			return;
		}
		if (!checkCode()) {
			return;
		}
		String pwd = etPwd.getText().toString();
		if (AbStrUtil.isEmpty(pwd)) {
			showIOSDialog("请输入密码");
			return;
		}
		// Length is counted in characters, so "12345" is rejected and "123456" passes.
		if (pwd.length() < 6) {
			showIOSDialog("密码至少为6位");
			return;
		}
		String code = etCode.getText().toString();
		// The password is sent only as its MD5 hash, together with the code exactly as typed.
		napi.restPwd(mobile, AbMd5.MD5(pwd), code,new AbStringHttpResponseListener(){
			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast("已设置新的密码");
				// Opens login with the number filled in, then calls logout on appliation.
				goLogin(mobile);
				appliation.logout();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}
	public void goLogin(String mobile){
		Intent it = new Intent(this,BLogin.class);
		it.putExtra("mobile",mobile);
		// If BLogin is already on the back stack, the activities above it are closed, so Back does
		// not return into this flow.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	private void doCheckCode() {
		String code = etCode.getText().toString();
		String mobile = etMobile.getText().toString();
		if (!checkMobile()) {
			return;
		}
		if (!checkCode()) {
			return;
		}
		napi.checkCode(mobile, code, new AbStringHttpResponseListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void on200(BResponse result) {
				super.on200(result);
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

	/**
	 * Passes the number, code and opera to BPwd and finishes this screen, so Back from BPwd skips
	 * the verification step.
	 */
	private void goPwd() {
		String code = etCode.getText().toString();
		String mobile = etMobile.getText().toString();
		Intent it = new Intent(this, BPwd.class);
		it.putExtra("mobile", mobile);
		it.putExtra("code", code);
		it.putExtra("opera", opera);
		startActivity(it);
		getIntent().removeExtra("reg");
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Passes the mobile field's focus changes on to the ClearEditText's own onFocusChange, so
		// its handling still runs while this activity is the field's listener.
		if (v == etMobile) {
			ClearEditText et = (ClearEditText) v;
			et.onFocusChange(et, hasFocus);
		}
	}
}
