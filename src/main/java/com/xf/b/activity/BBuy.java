/*
 * Confirms an order for one BGoods passed in the "goods" extra, optionally pre-filled with a
 * "BAdressItem" address. Tapping the address row opens BAddress in choice mode, and a result code
 * of BAddress.CHOICE fills the name, phone and address fields. Confirming checks those three
 * fields, asks again in an IOSDialog, then calls napi.order; a returned order opens BPayWay. Both
 * child screens use request code 0, so onActivityResult tells them apart only by result code: 1–3
 * come from payment and lead to BMyBuy.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BAdressItem;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BOrderListener;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;
import com.miratra.custom.TextOldMoney;

/**
 * 确认购买
 * 
 */
public class BBuy extends NewBaseAct {

	private TextView tvTitle;
	private TextView tvPlace;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvWhere;
	private TextMoney tvMoney, tvMoneyNow;
	private TextOldMoney tvMoneyOld;
	private ImageView imgPhoto;
	private Button btnOk;
	private BGoods goods;
	private EditText etNote;
	private IOSDialog eDialog;
	private LinearLayout llAddress;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_buy);
		BAdressItem ad = null;
		try {
			// Both extras are read in one try block. On any exception finish() is called, but the
			// rest of this method still runs.
			ad = (BAdressItem) this.getIntent().getExtras().get("BAdressItem");
			goods = (BGoods) this.getIntent().getExtras().get("goods");
			isFromQuan = this.getIntent().getBooleanExtra("isFromQuan", false);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvWhere = (TextView) findViewById(R.id.tvWhere);
		etNote = (EditText) findViewById(R.id.etNote);
		tvMoneyNow = (TextMoney) findViewById(R.id.tvMoneyNow);
		tvMoneyOld = (TextOldMoney) findViewById(R.id.tvMoneyOld);
		tvMoney = (TextMoney) findViewById(R.id.tvMoney);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llAddress.setOnClickListener(this);
		updateOne();
		if (ad != null) {
			updateAddress(ad);
		}
	}

	/**
	 * When true, the place line shows the goods' quan name instead of the first two parts of its
	 * place string.
	 */
	private boolean isFromQuan = false;

	private void updateOne() {
		tvMoney.setMoney(goods.getMoney());
		tvMoneyNow.setMoney(goods.getMoney());
		tvMoneyOld.setMoney(goods.getOldMoney());
		tvTitle.setText(goods.getTitle());
		String text = "";
		try {
			if (!isFromQuan) {
				// A place of "a,b,c" shows as "a b". With fewer than two comma-separated parts the
				// index throws, the catch logs it, and the place line stays empty.
				String[] str = goods.getPlace().split(",");
				text = str[0] + " " + str[1];
			} else {
				text = goods.getQuanName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvPlace.setText(text);
		try {
			// Only the first image URL is shown. Its file name without suffix is used as the cache
			// key, and the download size is the ImageView's measured size at this point.
			String url = goods.getImgUrl()[0];
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			AbImageDownloader down = new AbImageDownloader(this);
			int wP = imgPhoto.getMeasuredWidth();
			int hP = imgPhoto.getMeasuredHeight();
			down.setWidth(wP);
			down.setHeight(hP);
			down.setLoadingImage(R.drawable.b_jj_findding);
			down.setErrorImage(R.drawable.b_jj_finderror);
			down.display(imgPhoto, url, keyCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("确认订单");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == llAddress) {
			goAddress();
		}
		else if (v == btnOk) {
			order();
		}
	}

	private void order() {
		final String name = tvName.getText().toString();
		final String phone = tvPhone.getText().toString();
		final String where = tvWhere.getText().toString();
		// Fields are checked in this order, and only the first empty one gets a dialog.
		if (AbStrUtil.isEmpty(name)) {
			showIOSDialog("遗漏收货人名字");
		} else if (AbStrUtil.isEmpty(phone)) {
			showIOSDialog("遗漏收货电话(重要)");
		} else if (AbStrUtil.isEmpty(where)) {
			showIOSDialog("遗漏收收货地址");
		} else {
			// Name, phone, address and note are captured when the order button is tapped. The
			// place line is read only when OK is pressed in the confirmation dialog.
			final String msg = etNote.getText().toString();
			IOSDialog.Builder builder = new IOSDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirmation dialog is closed before the order request is sent.
							dissD();
							xiadan();
						}

						private void xiadan() {
							napi.order(App.bUser.getUid(), goods, name, phone,
									where, msg, tvPlace.getText().toString(),
									new BOrderListener() {
										@Override
										public void onOrder(BOrder o) {
											goPay(o);
										}

										private void goPay(BOrder o) {
											Intent it = new Intent(BBuy.this,
													BPayWay.class);
											it.putExtra("order", o);
											// This uses request code 0, as goAddress does. The
											// payment screen is recognised afterwards only by its
											// result codes 1, 2 or 3.
											startActivityForResult(it, 0);
										}

										@Override
										public void onNot200(
												BResponse brespose) {
											// A non-200 reply shows the response's State text as a
											// toast.
											showToast(brespose.State);
										}

										@Override
										public void onFailure(int statusCode,
												String content,
												java.lang.Throwable error) {
											showToast("网络错误");
										}
									});

						}
					});
			builder.setNegativeButton("取消", null);
			builder.setMessage("请确定所有信息填写正确?");
			eDialog = builder.create();
			eDialog.show();
		}
	}

	private void dissD() {
		if (eDialog != null) {
			eDialog.dismiss();
		}
	}

	private void goAddress() {
		Intent it = new Intent(this, BAddress.class);
		it.putExtra("isChoice", true);
		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode alone, because both child screens share request code 0.
		// BAddress.CHOICE is 0x10, which is 16, so it does not overlap payment codes 1–3.
		switch (resultCode) {
		// 支付页返回的结果
		case 1:
		case 2:
		case 3:
			goMyBuy();
			break;
		case BAddress.CHOICE:
			// The CHOICE branch reads the address straight from the returned Intent's extras.
			BAdressItem ad = (BAdressItem) data.getExtras().get("BAdressItem");
			updateAddress(ad);
			break;
		default:
			break;
		}
	}
	private void goMyBuy(){
		Intent it = new Intent(this, BMyBuy.class);
		startActivity(it);
		// Finishing here means backing out of BMyBuy does not return to this confirm screen.
		finish();
	}

	/**
	 * These three TextViews are exactly what order() validates and sends, so this method is the
	 * only place an address reaches the order.
	 */
	private void updateAddress(BAdressItem ad) {
		tvName.setText(ad.name);
		tvPhone.setText(ad.phone);
		tvWhere.setText(ad.where);
	}
}
