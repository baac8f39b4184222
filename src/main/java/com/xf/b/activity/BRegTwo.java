/*
 * Verification step of registration: it shows the mobile number passed in, lets the user ask for
 * the code again, and checks the code the user types. With opera 1, the code button calls
 * napi.getRegCode and the confirm button calls napi.checkCode. A 200 reply forwards the number,
 * code and opera to BPwd and closes this screen. Each request shows lDialog while pending and
 * dismisses it in onFinish.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.TimeButton;

public class BRegTwo extends NewBaseAct implements View.OnFocusChangeListener {

	private ClearEditText etMobile;
	private ClearEditText etCode;
	private TimeButton btnCode;
	private Button btnOk;
	private int opera;
	/**
	 * Kept from onCreate so that initWidget can hand it to TimeButton, which restores its state
	 * from it.
	 */
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate in case that call leads into initWidget.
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
		setAbContentView(R.layout.b_act_varify);
		opera = getIntent().getIntExtra("opera", -1);
		etMobile = (ClearEditText) findViewById(R.id.etMobile);
		String mobile = getIntent().getStringExtra("mobile");
		if (!AbStrUtil.isEmpty(mobile)) {
			etMobile.setText(mobile);
		}
		// The number was chosen on the previous screen and is locked here.
		etMobile.setEnabled(false);
		etCode = (ClearEditText) findViewById(R.id.etCode);
		// Focus starts in the code field, because the number is already filled in.
		etCode.requestFocus();
		etMobile.setOnFocusChangeListener(this);

		btnCode = (TimeButton) findViewById(R.id.btnCode);
		btnCode.onCreate(savedInstanceState);
		btnCode.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		// The code button starts disabled, so a new code cannot be requested as soon as the screen
		// opens.
		btnCode.startDisable();
	}
	
	private void doGetRegCode() {
		String mobile = etMobile.getText().toString();
		if (!checkMobile()) {
			return;
		}
		napi.getRegCode(mobile, new AbStringHttpResponseListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Only the base handling runs on success; no toast or navigation follows a resent
				// code.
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
				doGetRegCode();
			}else if(opera ==2){
				doGetRestPwdCode();
			}
			return;
		}
		if (btnOk == v) {
			if(opera ==1){
				doCheckCode();
			}else if(opera ==2){
				doGetRestPwdCode();
			}
			return;
		}
	}

	private void doGetRestPwdCode() {
	}

	private void doCheckCode() {
		String code = etCode.getText().toString();
		String mobile = etMobile.getText().toString();
		// Validation checks the mobile number first, then whether the code is empty. Each failure
		// shows its own toast and stops before any request is sent.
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

	private void goPwd() {
		// The code and number are read from the fields when the reply arrives, not taken from the
		// values that were sent.
		String code = etCode.getText().toString();
		String mobile = etMobile.getText().toString();
		Intent it = new Intent(this, BPwd.class);
		it.putExtra("mobile", mobile);
		it.putExtra("code", code);
		it.putExtra("opera", opera);
		startActivity(it);
		getIntent().removeExtra("reg");
		// Finishing here means Back from BPwd does not return to this step; the slide-left
		// animation is set after finish.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Passes the mobile field's focus changes on to the ClearEditText's own onFocusChange
		// while this activity is registered as the field's listener.
		if (v == etMobile) {
			ClearEditText et = (ClearEditText) v;
			et.onFocusChange(et, hasFocus);
		}
	}
}
