package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.miratra.custom.IOSDialog;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BBack;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;
import com.xf.b.napi.listener.BBackListener;

/**
 * 退款详情: shows the refund of the order and offers the actions its backState allows to the side
 * that opened it (isFromSail is the seller).
 * Seller: 1 agree to or refuse the return; 4 agree to or refuse the refund, or, for an order not
 * shipped before the refund, refuse and ship it now (BPost); 3 confirm the returned goods.
 * Buyer: 1 and 4, and 3 until the return is posted, cancel the refund; 3 enter the return's
 * tracking (BPost); 2 ask the platform for help once.
 * Both: the return's tracking (BWuliu) once the buyer has entered it.
 */
public class BTuiDetail extends NewBaseAct {
	private static final int A_AGREE = 1, A_REFUSE = 2, A_REFUSE_BACK = 3, A_REC = 4, A_CANCEL = 5,
			A_HELP = 6, A_POST = 7, A_FAHUO = 8, A_WULIU = 9;
	private static final String[] TYPES = { "", "退货退款", "未收到货退款", "收到货仅退款" };
	private static final String[] STATES = { "待填写物流", "等待卖家审核退货", "卖家已拒绝", "等待卖家收货",
			"等待卖家处理退款", "已退款", "已完成" };
	private BOrder order;
	private BBack back;
	private boolean isFromSail = false;
	private TextView tvInfo;
	private LinearLayout llAction;
	private IOSDialog eDialog;

	@Override
	public void initWidget() {
		super.initWidget();
		order = (BOrder) getIntent().getExtras().get("order");
		isFromSail = getIntent().getBooleanExtra("isFromSail", false);
		setAbContentView(R.layout.b_tui_detail);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		llAction = (LinearLayout) findViewById(R.id.llAction);
		doGetBack();
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("退款详情");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	private void doGetBack() {
		napi.getBack(order.orderId, new BBackListener() {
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
			public void onBack(BBack one) {
				if (one == null) {
					showToast("没有退款信息");
					finish();
				} else {
					back = one;
					updateUi();
				}
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}

	private void updateUi() {
		int s = back.backState;
		boolean noPost = AbStrUtil.isEmpty(back.backCode);
		tvInfo.setText("宝贝:" + order.title + "\n退款状态:" + (s >= 0 && s < STATES.length ? STATES[s] : "")
				+ "\n申请服务:" + (back.type > 0 && back.type < TYPES.length ? TYPES[back.type] : "")
				+ "\n退款金额:" + back.money + "\n退款原因:" + back.why + "\n退款说明:" + back.note
				+ "\n申请时间:" + back.createTime);
		if (!noPost) {
			tvInfo.append("\n退货物流:" + back.backPostName + " " + back.backCode);
		}
		llAction.removeAllViews();
		if (isFromSail) {
			if (s == 1) {
				addAction("同意退货", A_AGREE);
				addAction("拒绝退货", A_REFUSE_BACK);
			} else if (s == 4) {
				addAction("同意退款", A_AGREE);
				addAction("拒绝退款", A_REFUSE);
				// Only an order that was not shipped yet can be shipped instead of refunded.
				if (back.orderStateOld == 3) {
					addAction("拒绝退款并发货", A_FAHUO);
				}
			} else if (s == 3) {
				addAction("确认收到退货", A_REC);
			}
		} else {
			if (s == 1 || s == 4 || s == 3 && noPost) {
				addAction("取消退款", A_CANCEL);
			}
			if (s == 3 && noPost) {
				addAction("填写退货物流", A_POST);
			}
			if (s == 2 && AbStrUtil.isEmpty(back.PartformTime)) {
				addAction("申请客服介入", A_HELP);
			}
		}
		if (!noPost) {
			addAction("查看退货物流", A_WULIU);
		}
	}

	private void addAction(String text, int action) {
		Button btn = new Button(this);
		btn.setText(text);
		btn.setTag(action);
		btn.setOnClickListener(this);
		llAction.addView(btn);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		int action = (Integer) v.getTag();
		if (action == A_POST || action == A_FAHUO) {
			// BPost ships the return (buyer) or the order instead of the refund (seller).
			Intent it = new Intent(this, BPost.class);
			it.putExtra("order", order);
			it.putExtra("back", back);
			it.putExtra("isTuihuo", true);
			it.putExtra("isFahuoed", action == A_FAHUO);
			startActivityForResult(it, BPost.REQ_POST);
		} else if (action == A_WULIU) {
			Intent it = new Intent(this, BWuliu.class);
			it.putExtra("back", back);
			startActivity(it);
		} else {
			showEnter(((Button) v).getText().toString(), action);
		}
	}

	private void dissD() {
		if (eDialog != null) {
			eDialog.dismiss();
		}
	}

	private void showEnter(String text, final int action) {
		IOSDialog.Builder builder = new IOSDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dissD();
				doAction(action);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setMessage("确定" + text + "?");
		eDialog = builder.create();
		eDialog.show();
	}

	private void doAction(int action) {
		AbStringHttpResponseListener lis = new AbStringHttpResponseListener() {
			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast("操作成功");
				doGetBack();
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				showToast(result.State);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		};
		switch (action) {
		case A_AGREE:
			napi.argeeBack(back.backId, lis);
			break;
		case A_REFUSE:
			napi.refuseBack(back.backId, lis);
			break;
		case A_REFUSE_BACK:
			napi.helpForSail(back.backId, lis);
			break;
		case A_REC:
			napi.recBack(back.backId, lis);
			break;
		case A_CANCEL:
			napi.cancelBack(back.backId, lis);
			break;
		case A_HELP:
			napi.helpForBuy(back.backId, lis);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever BPost did, the refund is loaded again.
		doGetBack();
	}
}
