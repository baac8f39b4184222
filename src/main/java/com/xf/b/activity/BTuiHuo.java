/*
 * Collects a refund or return request for the order passed in as the "order" extra and sends it to
 * the server. The order's paid amount caps the refund: initWidget copies it into money,
 * onActivityResult clamps the amount entered in BInputNumber to it, and tui checks it again before
 * sending. The chosen service sets type (1, 2 or 3), which selects the reason list and is sent
 * with the request; picking a new service clears the reason. The submit button runs tui, then the
 * confirmation dialog from showEnter, then the network call, which closes the screen on success.
 */
package com.xf.b.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;

public class BTuiHuo extends NewBaseAct {
	private BOrder order;
	private TextView tvC;
	private TextMoney tvCost;
	private RelativeLayout rlClass, rlWhy;
	private TextView tvW;
	private ClearEditText etFb;
	/**
	 * The order's paid amount and the upper bound for the refund; it stays 0 until initWidget
	 * reads the order.
	 */
	private double money = 0;
	/**
	 * Service code sent to the server: 0 means none is chosen, and 1 to 3 follow the three options
	 * in showType; an order in state 3 is fixed at 2.
	 */
	private int type = 0;
	private TextView btnRight;
	private LinearLayout llCost;
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("申请退款");
		View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_text, null);
		btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setText("提交");
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	@Override
	public void initWidget() {
		super.initWidget();
		// A missing extras bundle or order throws here, so the screen closes before any view is
		// set up and no later code sees a null order.
		try{
			order = (BOrder) getIntent().getExtras().get("order");
			money = order.money;
		}catch(Exception e){
			e.printStackTrace();
			this.finish();
			return;
		}
		setAbContentView(R.layout.b_act_tuihuo);
		tvC = (TextView) findViewById(R.id.tvC);
		tvW = (TextView) findViewById(R.id.tvW);
		tvCost = (TextMoney) findViewById(R.id.tvCost);
		llCost = (LinearLayout) findViewById(R.id.llCost);
		rlClass = (RelativeLayout) findViewById(R.id.rlClass);
		rlWhy = (RelativeLayout) findViewById(R.id.rlWhy);
		etFb = (ClearEditText) findViewById(R.id.etFb);
		tvCost.setMoney(money);
		rlWhy.setOnClickListener(this);
		rlWhy.setVisibility(View.VISIBLE);
		// For orderState 3 the service is preset to the not-received refund, and the amount and
		// service rows get no click listeners, so neither can be changed; the reason row stays
		// active.
		if(order.orderState==3){
			tvC.setText("未收到货退款");
			type = 2;
		}else{
			llCost.setOnClickListener(this);
			rlClass.setOnClickListener(this);
		}
	}

	@Override
	public void widgetClick(View v) {
		if (v == llCost) {
			goInput();
		} else if (v == rlClass) {
			showType();
		}else if(v==rlWhy){
			// The reason list depends on type; if no service is chosen yet, the user is asked to
			// pick one first.
			if(type==1){
				showWhy1();
			}else if(type==2){
				showWhy2();
			}else if(type==3){
				showWhy3();
			}else{
				this.showIOSDialog("请选择申请服务");
			}
		}else if(v==btnRight){
			tui();
		}
	}

	/**
	 * Confirmation dialog from showEnter, kept so its OK handler can dismiss it.
	 */
	private IOSDialog eDialog;

	private void dissD() {
		if (eDialog != null)
			eDialog.dismiss();
	}

	/**
	 * Request code for BInputNumber, also passed to it as the "type" extra.
	 */
	public static final int REQ_COST = 5;

	private void showEnter(final String why) {
		IOSDialog.Builder builder = new IOSDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dissD();
						tuihuo();
					}
					// Sends the amount shown in tvCost at confirm time, the free-text note, type
					// and the chosen reason; lDialog is shown in onTimeArrived and hidden in
					// onFinish, and a non-200 reply shows the server's State text.
					private void tuihuo(){
						String note=etFb.getText().toString();
						napi.shenQintui(order.orderId, App.bUser.getUid(),tvCost.getMoney(), note, type, why, new AbStringHttpResponseListener() {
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
							public void on200(BResponse result) {
								super.on200(result);
								showToast("申请成功,请等待卖家处理");
								finish();
							}
							@Override
							public void onNot200(BResponse result) {
								super.onNot200(result);
								showToast(result.State);
							}
						});
					}
				});
		builder.setNegativeButton("取消",null);
		builder.setMessage("确定申请退货/退款?");
		eDialog = builder.create();
		eDialog.show();
	}

	/**
	 * Checks in order: service text, reason text, then amount not above money; the confirmation
	 * opens only when all three pass. Example: with money 50, an amount of 50.01 stops at the
	 * amount check.
	 */
	private void tui() {
		String service=tvC.getText().toString();
		if(AbStrUtil.isEmpty(service)){
			this.showIOSDialog("请选择申请服务");
		}else{
			String why=tvW.getText().toString();
			if(AbStrUtil.isEmpty(why)){
				this.showIOSDialog("请选择申请原因");
			}else{
				double cost=tvCost.getMoney();
				if(cost>money){
					this.showIOSDialog("输入的金额不可大于您订单支付的金额,请修改");
				}else{
					showEnter(why);
				}
			}
		}
	}

	private void showType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		final String[] services = { "退货退款", "未收到货退款", "收到货仅退款" };
		builder.setItems(services, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvC.setText(services[which]);
				// Index maps to type as 0→1, 1→2 and 2→3; the not-received option also resets the
				// amount to the full order total.
				if(which==0){
					type = 1;
				}else if(which==1){
					type = 2;
					updateMoney();
				}else if(which==2){
					type = 3;
				}
				// Clearing the reason forces a new pick from the list that matches the new type,
				// because tui rejects an empty reason.
				tvW.setText("");
			}
		});
		builder.show();
	}
	/**
	 * Uses order.money, which is the same value initWidget stored in money.
	 */
	protected void updateMoney() {
		tvCost.setMoney(order.money);
	}
	private void showWhy1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		final String[] reasons = { "收到商品与描述不符", "收到商品破损/少件", "商品存在质量问题", "假冒品牌","发错货","其他"};
		builder.setItems(reasons, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvW.setText(reasons[which]);
			}
		});
		builder.show();
	}
	private void showWhy3() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		final String[] reasons = { "收到商品与描述不符", "收到商品破损/少件", "商品存在质量问题", "假冒品牌","发错货","其他"};
		builder.setItems(reasons, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvW.setText(reasons[which]);
			}
		});
		builder.show();
	}
	private void showWhy2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		final String[] reasons = { "空包裹/少货", "快递无跟踪记录", "快递一直未送达", "协商一致退款", "未按约定时间发货","拍错/多拍","缺货","其他"};
		builder.setItems(reasons, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvW.setText(reasons[which]);
			}
		});
		builder.show();
	}

	private void goInput() {
		Intent it = new Intent(this, BInputNumber.class);
		it.putExtra("type", REQ_COST);
		this.startActivityForResult(it, REQ_COST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_INPUT result for REQ_COST is handled; any other result code or request
		// code is ignored.
		switch (resultCode) {
		case BInputNumber.RESULT_INPUT:
			switch (requestCode) {
			case REQ_COST:
				String value = data.getStringExtra("txt");
				Double m = Double.valueOf(value);
				// Amounts above the paid total are replaced by the total: with money 50, entering
				// 60 shows a toast and sets 50, while entering 30 keeps 30.
				if(m>money){
					showToast("输入的价格超出订单款了");
					tvCost.setMoney(money);
					tvCost.setTextColor(Color.BLACK);
				}else{
					tvCost.setMoney(m);
				}
				// For type 2 any entered amount is overwritten with the full order total, so with
				// money 50 an entry of 30 becomes 50.
				if(type==2){
					this.showToast("申请服务为:未收到货退款,则为全额退款");
					tvCost.setMoney(order.money);
				}
				break;
			}
			break;
		}
	}
}
