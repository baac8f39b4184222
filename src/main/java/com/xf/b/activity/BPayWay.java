/*
 * Lets the user pick one of two payment routes for the order passed in the intent, and reports the
 * outcome to the caller through a result code. Each route first fetches the order again and goes
 * on only while orderState is 1. The Alipay SDK activity is started for a result, and its codes 1
 * and 3 are passed on; the back key and the title bar's back controls return 2. The WeChat route
 * sets isCheck, so each later onResume fetches the order again and finishes with code 1 once the
 * state is 2 or more.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.sk.jujiao.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xf.b.activity.wx.BWxPay;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BOrder;
import com.xf.b.napi.listener.BOrderListener;

public class BPayWay extends NewBaseAct {

	private RelativeLayout rlZfb;
	private RelativeLayout rlWx;
	private BGoods goods;
	private BOrder order;
	private ImageView imgBack;
	private TextView btnBack;
	/**
	 * Set true only after BWxPay is started, and set false again by goZfb.
	 */
	private boolean isCheck = false;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_payway);
		goods = (BGoods) getIntent().getExtras().get("goods");
		order = (BOrder) getIntent().getExtras().get("order");
		rlZfb = (RelativeLayout) findViewById(R.id.rlZfb);
		rlZfb.setOnClickListener(this);
		rlWx = (RelativeLayout) findViewById(R.id.rlWx);
		rlWx.setOnClickListener(this);
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择支付方式");
		imgBack = mAbTitleBar.getLogoView();
		imgBack.setOnClickListener(this);
		btnBack = mAbTitleBar.getTitleSmallTextButton();
		btnBack.setOnClickListener(this);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == rlZfb) {
			// The int picks the route in checkPay: 1 is Alipay and 2 is WeChat.
			checkPay(1);
		} else if (v == rlWx) {
			checkPay(2);
		} else if (v == btnBack || v == imgBack) {
			setResult(2);
			finish();
		}
	}

	private void checkPay(final int type) {
		napi.getOrder(order.orderId, new BOrderListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("订单获取失败");
				lDialog.dismiss();
			}

			@Override
			public void onOrder(BOrder bOrder) {
				lDialog.dismiss();
				// Only state 1 goes on to payment; any other state shows the already-paid dialog.
				if (bOrder.orderState == 1) {
					if (type == 1) {
						goZfb();
					} else if (type == 2) {
						goWx();
					}
				} else{
					showIOSDialog("该订单支付过了");
				}
			}
		});
	}

	private void goWx() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// Payment is offered only when the installed WeChat app's supported API level is at least
		// this fixed minimum.
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			isCheck = true;
			Intent intent = new Intent(this, BWxPay.class);
			intent.putExtra("goods", goods);
			intent.putExtra("order", order);
			startActivity(intent);
		} else {
			showIOSDialog("抱歉,您的手机不支持微信支付");
		}
	}

	private void goZfb() {
		isCheck = false;
		Intent intent = new Intent(this, PayDemoActivity.class);
		intent.putExtra("goods", goods);
		intent.putExtra("order", order);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 1 and 3 are passed on and close this screen; any other code leaves it open.
		if (resultCode == 1) {
			setResult(1);
			BPayWay.this.finish();
		}
		if (resultCode == 3) {
			setResult(3);
			BPayWay.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			BPayWay.this.finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on first start, but isCheck is false then, so the check follows only
		// the WeChat route.
		if (isCheck)
			checkPayForExit();
	}

	private void checkPayForExit() {
		napi.getOrder(order.orderId, new BOrderListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
				// The loading dialog is made non-cancelable while the order is fetched.
				lDialog.setCancelable(false);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				lDialog.dismiss();
			}

			@Override
			public void onOrder(BOrder bOrder) {
				lDialog.dismiss();
				// Below state 2 the screen stays open and isCheck stays true, so the next resume
				// checks again.
				if (bOrder.orderState >= 2) {
					setResult(1);
					BPayWay.this.finish();
				}
			}
		});
	}
}
