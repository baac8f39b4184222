/*
 * First screen of the registration flow (opera 1) and the forgot-password flow (opera 2), where
 * the user enters a mobile number and requests a verification code. Once the number passes
 * AbStrUtil.isMobileNo, btnOk calls napi.getRegCode or napi.getForgetCode. A 200 reply shows a
 * notice that the code was sent and opens BRegTwo or BRePwd with the number and opera. The title
 * and the visible layout sections depend on opera, and tvFuwu opens the service protocol page in
 * BWeb.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.miratra.custom.ClearEditText;

public class BRegFirst extends NewBaseAct{

	private ClearEditText etMobile;
	private Button btnOk;
	/**
	 * Read in initWidget, but initBar also uses it to pick the title. A title is set only if
	 * initWidget has already run and the value is 1 or 2.
	 */
	private int opera;
	private LinearLayout llRed,llReg,llForget;
	private TextView tvFuwu;
	@Override
	public void initBar() {
		super.initBar();
		tintManager.setTintColor(getResources().getColor(R.color.b_title_bg_white));
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		if(opera == 1){
			mAbTitleBar.setTitleText(R.string.b_titile_reg_first);
		}else if(opera==2){
			mAbTitleBar.setTitleText("忘记密码");
		}
		
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_reg_first);
		opera = getIntent().getIntExtra("opera", -1);
		llRed = (LinearLayout) findViewById(R.id.llRed);
		llReg = (LinearLayout) findViewById(R.id.llReg);
		llForget = (LinearLayout) findViewById(R.id.llForget);
		tvFuwu = (TextView) findViewById(R.id.tvFuwu);
		tvFuwu.setOnClickListener(this);
		etMobile = (ClearEditText) findViewById(R.id.etMobile);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		
		// Registration shows llRed and llReg and hides llForget, and reset does the reverse. Any
		// other value keeps the layout's defaults.
		if(opera ==1){
			llRed.setVisibility(View.VISIBLE);
			llReg.setVisibility(View.VISIBLE);
			llForget.setVisibility(View.GONE);
		}else if(opera ==2){
			llRed.setVisibility(View.GONE);
			llReg.setVisibility(View.GONE);
			llForget.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void widgetClick(View v) {
		if (v == btnOk) {
			// Any value other than 1, including the -1 default, takes the reset path.
			if(opera == 1){
				doGetRegCode();
			}else{
				doGetRestPwdCode();
			}
			return;
		}
		if(v==tvFuwu){
			goFuwu();
			return;
		}
	}

	private void goFuwu() {
		Intent it = new Intent(this,BWeb.class);
		// The page address is the app base URL followed by "/User/protocols".
		String url = App.BASEURL ;
		url+="/User/protocols";
		it.putExtra("url", url);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void doGetRestPwdCode() {
		String mobile = etMobile.getText().toString();
		if (!checkMobile()) {
			return;
		}
		napi.getForgetCode(mobile,new AbStringHttpResponseListener(){
			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast(getString(R.string.b_varify_sendok),4000);
				// This screen is not finished here, so Back from the next screen returns to it
				// with the number still entered.
				goForget();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}
	
	private void goForget() {
		String mobile = etMobile.getText().toString();
		Intent it = new Intent(this,BRePwd.class);
		it.putExtra("mobile",mobile);
		it.putExtra("opera",opera);
		startActivity(it);
	}

	/**
	 * Shows a toast and returns false when the text is not a valid mobile number; both request
	 * methods stop on false.
	 */
	private boolean checkMobile(){
		String mobile = etMobile.getText().toString();
		if(!AbStrUtil.isMobileNo(mobile)){
			showToast("请输入正确的手机号码");
			return false;
		}
		return true;
	}
	private void doGetRegCode() {
		String mobile = etMobile.getText().toString();
		if(!checkMobile()){
			return;
		}
		napi.getRegCode(mobile,new AbStringHttpResponseListener(){
			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast(getString(R.string.b_varify_sendok),4000);
				goReg();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Unlike the reset path, a failure here shows the response content rather than a
				// fixed network-error message.
				showToast(content);
			}
		});
	}
	private void goReg() {
		String mobile = etMobile.getText().toString();
		Intent it = new Intent(this,BRegTwo.class);
		it.putExtra("mobile",mobile);
		it.putExtra("opera", opera);
		startActivity(it);
	}
}
