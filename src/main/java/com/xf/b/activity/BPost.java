/*
 * Runs the seller's shipping screen for either a plain order or the goods in a return, chosen by
 * the "isTuihuo" and "isFahuoed" extras. initWidget reads the extras, binds views and asks the
 * server whether shipping is allowed, closing the page if it is not. The carrier picker (BGongsi)
 * and the number input (BInputNumber) report back through onActivityResult into tvGs, etGs and
 * tvPost. The title-bar button checks those fields and calls napi.fahuo, fahuoForBack or fahuoed,
 * picked by the two flags.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BBack;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;
import com.xf.b.napi.listener.BBackListener;
import com.xf.b.napi.listener.BOrderListener;
import com.miratra.custom.IOSDialog;

/**
 * 发货
 */
public class BPost extends NewBaseAct {
	/**
	 * Request code for BInputNumber, also sent to it as the "type" extra.
	 */
	public final static int REQ_POST = 200; 
	private BOrder one;
	/**
	 * Stays -1 when the caller passes no position; it is returned unchanged by okFahuo.
	 */
	private int position = -1;
	private boolean isTuihuo = false;
	@Override
	public void initWidget() {
		super.initWidget();
		// If reading extras throws, the trace is printed and every field not yet assigned keeps
		// its default, such as false for both flags.
		try {
			one= (BOrder) getIntent().getExtras().get("order");
			position =getIntent().getIntExtra("position", -1);
			isTuihuo =getIntent().getBooleanExtra("isTuihuo", false);
			isFahuoed =getIntent().getBooleanExtra("isFahuoed", false);
			back= (BBack) getIntent().getExtras().get("back");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		setAbContentView(R.layout.b_act_post);
		rlNum = (RelativeLayout) findViewById(R.id.rlNum);
		rlGs = (RelativeLayout) findViewById(R.id.rlGs);
		tvGs = (TextView) findViewById(R.id.tvGs);
		tvPost = (TextView) findViewById(R.id.tvPost);
		etGs = (EditText) findViewById(R.id.etGs);
		rlGs.setOnClickListener(this);
		rlNum.setOnClickListener(this);
		btnP = (Button) findViewById(R.id.btnP);
		btnP.setOnClickListener(this);
		// With the branch below that hides btnP for an unshipped return, btnP is left visible only
		// for plain orders.
		if (isTuihuo&&isFahuoed) {
			btnP.setVisibility(View.GONE);
		}
		if (!isTuihuo) {
			isFahuo();
		} else {
			if (!isFahuoed) {
				btnP.setVisibility(View.GONE);
				// For a return not yet shipped, the back record is fetched and stored so
				// fahuoForTui can use its backId; the page closes when none comes back or its
				// backState is not 3.
				napi.getBack(one.orderId,new BBackListener(){
					@Override
					public void onBack(BBack one) {
						if (one == null) {
							BPost.this.finish();
						} else {
							back = one;
							if (one.backState != 3) {
								BPost.this.finish();
							}
						}
					}
				});
			} else {
				// For an already-shipped return, back is the record passed in the "back" extra,
				// which isFahuo then checks.
				isFahuo();
			}
		}
		
	}
	/**
	 * Loads the order and closes the page unless it may ship. A plain order needs orderState 3; a
	 * return needs a back whose orderStateOld is 3.
	 */
	private void isFahuo(){
		napi.getOrder(one.orderId,new BOrderListener(){
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				// The loading dialog is made non-cancelable; onOrder and onFailure both dismiss
				// it.
				lDialog.show();
				lDialog.setCancelable(false);
			}
			@Override
			public void onOrder(BOrder order) {
				lDialog.dismiss();
				if (!isTuihuo) {
					if (order.orderState != 3) {
						showToast("该订单不能发货");
						BPost.this.finish();
					}
				} else {
					if (back == null) {
						showToast("该订单不能发货");
						BPost.this.finish();
					} else {
						if (back.orderStateOld != 3) {
							showToast("该订单不能发货");
							BPost.this.finish();
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				lDialog.dismiss();
				// Any request failure shows an error and closes the page.
				showToast("订单错误");
				BPost.this.finish();
			}
		});
	}
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("我要发货");
		// The inflated "发货" text is the submit button; its clicks reach widgetClick as btnRight.
		View rightViewMore = LayoutInflater.from(this).inflate(
                R.layout.b_right_text, null);
		btnRight =  (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setText("发货");
		btnRight.setOnClickListener(this);
        mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// btnRight submits with logistics details; btnP acts only for plain orders (ship without
		// logistics) or shipped returns.
		if (v == rlGs) {
			goGs();
		} else if (v == rlNum) {
			goNum();
		} else if (v == btnRight) {
			if (!isTuihuo) {
				fahuoForOrder();
			} else {
				if (!isFahuoed) {
					fahuoForTui();
				} else {
					fahuoed();
				}
			}
		} else if (v == btnP) {
			if (!isTuihuo) {
				fahuoNoForOrder();
			} else {
				if (isFahuoed) {
					fahuoedNo();
				}
			}
		}
	}
	private void fahuoedNo() {
	}
	/**
	 * Sends the back's id with a "true" flag, the carrier and the number; on success the updated
	 * order is returned through okFahuo.
	 */
	private void fahuoed() {
		if (one == null) {
		} else {
			String gs = tvGs.getText().toString();
			// A carrier containing "其他" means the user types the name in etGs, so that text is
			// used and must not be empty; otherwise the picked name must be present. Example:
			// choosing "其他" and leaving etGs blank shows a prompt and sends nothing.
			if (gs.contains("其他")) {
				gs = etGs.getText().toString();
				if (AbStrUtil.isEmpty(gs)) {
					showIOSDialog("请输入您所寄出的物流公司");
					return;
				}
			} else if (AbStrUtil.isEmpty(gs)){
				showIOSDialog("请选择物流公司");
				return;
			}
			String num = tvPost.getText().toString();
			if (AbStrUtil.isEmpty(num)) {
				showIOSDialog("请输入快递单号");
			} else {
				napi.fahuoed(back.backId,"true",gs,num,new BOrderListener(){
					@Override
					public void onOrder(BOrder order) {
						showToast("拒绝退款,已给买家已发货");
						okFahuo(order);
					}
				});
			}
		}
	}
	/**
	 * Same checks as fahuoed, but calls fahuoForBack and on HTTP 200 just closes, so no Fahuo
	 * result reaches the caller.
	 */
	private void fahuoForTui() {
		if (one == null) {
		} else {
			String gs = tvGs.getText().toString();
			if (gs.contains("其他")) {
				gs = etGs.getText().toString();
				if (AbStrUtil.isEmpty(gs)) {
					showIOSDialog("请输入您所寄出的物流公司");
					return;
				}
			} else if (AbStrUtil.isEmpty(gs)){
				showIOSDialog("请选择物流公司");
				return;
			}
			String num = tvPost.getText().toString();
			if (AbStrUtil.isEmpty(num)) {
				showIOSDialog("请输入快递单号");
			} else {
				napi.fahuoForBack(back.backId,gs,num,new AbStringHttpResponseListener(){
					@Override
					public void on200(BResponse result) {
						super.on200(result);
						showToast("已发货");
						BPost.this.finish();
					}
				});
			}
		}
	}
	/**
	 * Closes the confirmation dialog if one was built.
	 */
	private void dissD() {
		if (eDialog != null) {
			eDialog.dismiss();
		}
	}
	private IOSDialog eDialog;
	private void fahuoNoForOrder() {
		if (one == null) {
		} else {
			// Asks for confirmation before shipping with a "false" flag and empty carrier and
			// number; the negative button has no listener and only closes the dialog.
			IOSDialog.Builder builder = new IOSDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dissD();
					napi.fahuo(one.orderId,"false","","",new BOrderListener(){
						@Override
						public void onOrder(BOrder order) {
							showToast("已发货");
							okFahuo(order);
						}
					});
				}
			});
			builder.setNegativeButton("取消", null);
			builder.setMessage("直接发货吗(不需要物流信息)?");
			eDialog = builder.create();
			eDialog.show();
		}
	}
	/**
	 * Same validation as the return paths, then ships the order with a "true" flag and the entered
	 * details.
	 */
	private void fahuoForOrder() {
		if (one == null) {
		} else {
			String gs = tvGs.getText().toString();
			if (gs.contains("其他")) {
				gs = etGs.getText().toString();
				if (AbStrUtil.isEmpty(gs)) {
					showIOSDialog("请输入您所寄出的物流公司");
					return;
				}
			} else if (AbStrUtil.isEmpty(gs)){
				showIOSDialog("请选择物流公司");
				return;
			}
			String num = tvPost.getText().toString();
			if (AbStrUtil.isEmpty(num)) {
				showIOSDialog("请输入快递单号");
			} else {
				napi.fahuo(one.orderId,"true",gs,num,new BOrderListener(){
					@Override
					public void onOrder(BOrder order) {
						showToast("已发货");
						okFahuo(order);
					}
				});
			}
		}
	}
	private void okFahuo(BOrder order) {
		Intent it = new Intent();
		it.putExtra("order", order);
		it.putExtra("position", position);
		// Result code Fahuo returns the updated order and the caller's list position so that row can
		// be refreshed.
		setResult(BMySail.Fahuo, it);
		finish();
	}
	private TextView tvGs;
	private void goNum() {
		Intent it = new Intent(this, BInputNumber.class); 
		it.putExtra("type", REQ_POST);
		startActivityForResult(it, REQ_POST);
	}
	private void goGs() {
		// Request code 0 is never inspected; onActivityResult branches only on the result code.
		Intent it = new Intent(this, BGongsi.class);
		startActivityForResult(it, 0);
	}
	private RelativeLayout rlNum,rlGs;
	private Button btnP;
	private BBack back;
	private boolean isFahuoed = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries the chosen carrier under "gs"; RESULT_INPUT carries the tracking
		// number under "txt". Other result codes change nothing.
		switch (resultCode) {
		case 1:
			Bundle bundle1 = data.getExtras();
			String gs = bundle1.getString("gs");
			tvGs.setText(gs);
			// For a named carrier the text box is hidden and cleared, so a name typed earlier
			// under "其他" is not sent.
			if (!gs.contains("其他")) {
				tvGs.setTextColor(Color.BLACK);
				etGs.setVisibility(View.GONE);
				etGs.setText("");
			} else {
				etGs.setVisibility(View.VISIBLE);
			}
			break;
		case BInputNumber.RESULT_INPUT:
			Bundle bundle10 = data.getExtras();
			String postNum = bundle10.getString("txt");
			// Switched to black once a real number is set, the same as the carrier text above.
			tvPost.setTextColor(Color.BLACK);
			tvPost.setText(postNum);
			break;
		}
	}
	private EditText etGs;
	private TextView tvPost;
	private TextView btnRight;
}
