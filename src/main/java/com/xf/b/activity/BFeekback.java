/*
 * Collects free-text feedback and posts it through napi.feekback together with the signed-in
 * user's phone. The send button goes through widgetClick to doFb, which checks the text before any
 * request, and the response listener shows the outcome as a toast.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.miratra.custom.ClearEditText;

public class BFeekback extends NewBaseAct {
	private Button btnOk;
	private ClearEditText etFb;
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("意见反馈");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_fb);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		
		etFb = (ClearEditText)findViewById(R.id.etFb);
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if(v==btnOk){
			doFb();
		}
	}
	private void doFb() {
		String txt = etFb.getText().toString();
		// Empty input stops here with a dialog, and no request is sent.
		if(AbStrUtil.isEmpty(txt)){
			showIOSDialog("请输入内容");
		}else{
			// Without a signed-in user in App.bUser, the phone that is sent is the string "0".
			String phone = "0";
			if(App.bUser!=null){
				phone = App.bUser.getPhone();
			}
			napi.feekback(phone,txt,new AbStringHttpResponseListener(){
				@Override
				public void onNot200(BResponse result) {
					super.onNot200(result);
					// For a non-200 reply, the server's State text becomes the toast message.
					showToast(result.State);
				}
				@Override
				public void on200(BResponse result) {
					super.on200(result);
					showToast("意见发送成功");
					// The screen closes only after a 200 reply, so a failed send keeps the typed
					// text for another try.
					finish();
				}
				
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
				}
				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
					// The loading dialog is shown in onTimeArrived and dismissed in onFinish, so
					// the two calls pair up.
					lDialog.show();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					lDialog.dismiss();
				}
			});
		}
	}
}
