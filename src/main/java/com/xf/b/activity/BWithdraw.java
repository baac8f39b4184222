/*
 * Lets the user withdraw the whole account balance to an Alipay account or a bank card. Each
 * resume reloads the balance into money and the balance text. The code button first checks for
 * pending withdrawal records, then requests an SMS code and starts the button countdown. The
 * submit text in the title bar checks the code and the fields of the selected payout type, then
 * sends the request. Submission is refused until money is nonzero and a code has been requested on
 * this screen (finishCode).
 */
package com.xf.b.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.entity.json.BWallet;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BUserListener;
import com.xf.b.napi.listener.BWalletsListListener;
import com.miratra.custom.TimeButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 提现
 */
public class BWithdraw extends NewBaseAct implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Submit text view added to the title bar; widgetClick compares each click against it.
	 */
	private TextView btnRight;
	private TextView imgN1;// 总余额

	private TimeButton btnCode;
	private TextView tvMobile;

	private LinearLayout llZfb;
	private LinearLayout llYhk;

	private RadioButton rbZfb;
	private RadioButton rbYhk;

	private RadioGroup rgType;

	private EditText etNameYhk;
	private EditText etCodeYhk;
	private EditText etYinhang;

	private EditText etZfb;
	private EditText etNameZfb;

	private EditText etCode;

	/**
	 * Balance last loaded by doGetMyMoney; it stays 0 until that reply arrives, and every action
	 * here treats 0 as no balance.
	 */
	private double money = 0;
	/**
	 * Set once an SMS code has been requested; goTixian refuses to submit while it is false.
	 */
	private boolean finishCode = false;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("余额提现");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_text, null);
		btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setText("提交");
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * Kept so that initWidget can pass the saved state on to the countdown button.
	 */
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_withdraw);

		btnCode = (TimeButton) findViewById(R.id.btnCode);
		btnCode.onCreate(savedInstanceState);
		btnCode.setOnClickListener(this);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		llZfb = (LinearLayout) findViewById(R.id.llZfb);
		llYhk = (LinearLayout) findViewById(R.id.llYhk);
		rbZfb = (RadioButton) findViewById(R.id.rbZfb);
		rbZfb.setOnCheckedChangeListener(this);
		rbYhk = (RadioButton) findViewById(R.id.rbYhk);
		rbYhk.setOnCheckedChangeListener(this);
		rgType = (RadioGroup) findViewById(R.id.rgType);
		etNameYhk = (EditText) findViewById(R.id.etNameYhk);
		etCodeYhk = (EditText) findViewById(R.id.etCodeYhk);
		etYinhang = (EditText) findViewById(R.id.etYinhang);
		etZfb = (EditText) findViewById(R.id.etZfb);
		etNameZfb = (EditText) findViewById(R.id.etNameZfb);
		etCode = (EditText) findViewById(R.id.etCode);

		imgN1 = (TextView) findViewById(R.id.imgN1);

		// Shows the panel that matches whichever radio button the layout starts with checked.
		updateUi();

		tvMobile.setText("验证码会以短信的形式发送至" + App.bUser.getPhone() + ",请注意查收");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == btnCode) {// 发送验证码
			// Checked here and again in doGetCode, since money is still 0 while the balance
			// request is in flight.
			if (money == 0) {
				showIOSDialog("您的账户没有余额");
			} else {
				doGetMyWallet();
			}
		} else if (v == btnRight) {// 提交
			goTixian();
		}
	}

	/**
	 * 进入提现
	 */
	private void goTixian() {
		if (money == 0) {
			showIOSDialog("您的账户没有余额");
		} else {
			if (!finishCode) {
				showIOSDialog("请先获取一次验证码");
			} else {
				String code = etCode.getText().toString();
				if (AbStrUtil.isEmpty(code)) {
					showIOSDialog("请输入短信验证码");
					return;
				}
				// Any checked id other than the bank-card button, including -1 when none is
				// checked, falls through to the Alipay branch.
				int id = rgType.getCheckedRadioButtonId();
				String des = "";
				if (id == rbYhk.getId()) {// 银行卡
					String s1 = etNameYhk.getText().toString();
					if (AbStrUtil.isEmpty(s1)) {
						showIOSDialog("请输入收款人姓名");
						return;
					}
					String s2 = etCodeYhk.getText().toString();
					if (AbStrUtil.isEmpty(s2)) {
						showIOSDialog("请输入收款卡号");
						return;
					}
					String s3 = etYinhang.getText().toString();
					if (AbStrUtil.isEmpty(s3)) {
						showIOSDialog("请输入收款卡开户银行");
						return;
					}
					// For name A, card number 123 and bank B this yields "提现:银行卡;A;123;B;", the
					// inputs joined by semicolons.
					des = "提现:银行卡;" + s1 + ";" + s2 + ";" + s3 + ";";
				} else {// 支付宝
					String s1 = etNameZfb.getText().toString();
					String s2 = etZfb.getText().toString();
					if (AbStrUtil.isEmpty(s1)) {
						showIOSDialog("请输入支付宝收款人姓名");
						return;
					}
					if (AbStrUtil.isEmpty(s2)) {
						showIOSDialog("请输入支付宝账号");
						return;
					}
					des = "提现:支付宝;" + s1 + ";" + s2 + ";";
				}
				// money is sent as the amount, so the whole loaded balance is withdrawn. The
				// loading dialog opens when onTimeArrived fires and is closed on failure or on
				// either reply.
				napi.tixian(App.bUser.getUid(), des, money, App.bUser.getPhone(), code,
						new AbStringHttpResponseListener() {
							@Override
							public void onTimeArrived() {
								super.onTimeArrived();
								lDialog.show();
							}

							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								super.onFailure(statusCode, content, error);
								lDialog.dismiss();
							}

							@Override
							public void on200(BResponse result) {
								super.on200(result);
								lDialog.dismiss();
								showToast("申请提现成功,请耐心等待系统提现");
								// Success closes the screen; a non-200 reply only shows the
								// server's State text and leaves the form open for another try.
								finish();
							}

							@Override
							public void onNot200(BResponse result) {
								super.onNot200(result);
								lDialog.dismiss();
								showToast(result.State);
							}
						});
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void doGetCode() {
		if (money == 0) {
			showIOSDialog("您的账户没有余额");
		} else {
			napi.getWalletCode(App.bUser.getPhone(), new AbStringHttpResponseListener() {
				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// This also closes the loading dialog that doGetMyWallet opened, because that
					// flow dismisses it itself only when a pending record is found.
					lDialog.dismiss();
				}

				@Override
				public void on200(BResponse result) {
					super.on200(result);
					showToast("验证码发送成功");
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					showToast("网络错误");
				}
			});
			// The countdown starts and finishCode is set as soon as the request is issued, without
			// waiting for its result.
			btnCode.startDisable();
			finishCode = true;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires for both radio buttons on a switch, so updateUi runs twice; it reads only rbZfb,
		// so both runs give the same result.
		updateUi();
	}

	private void updateUi() {
		if (rbZfb.isChecked()) {
			llZfb.setVisibility(View.VISIBLE);
			llYhk.setVisibility(View.GONE);
		} else {
			llZfb.setVisibility(View.GONE);
			llYhk.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// imgN1 is null until initWidget has bound the views; after that, each resume fetches the
		// balance again.
		if (imgN1 != null) {
			doGetMyMoney();
		}
	}

	private void doGetMyMoney() {
		napi.getCash(App.bUser.getUid(), App.bUser.getPassword(), new BUserListener() {
			@Override
			public void onUser(BUser bUser) {
				money = bUser.getMoney();
				// Formats with at least one integer digit and exactly two decimals: 12.5 shows as
				// 12.50 and 0 as 0.00.
				imgN1.setText(new DecimalFormat("##########0.00").format(bUser.getMoney()));
			}

			@Override
			public void onUserNone() {
			}
		});
	}

	private void doGetMyWallet() {
		String type = "3";// 提现
		napi.getWallets(App.bUser.getUid(), type, new BWalletsListListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				lDialog.dismiss();
			}

			@Override
			public void onWallets(ArrayList<BWallet> listwallet) {
				// Any existing withdrawal record blocks a new code request. A null or empty list
				// goes on to doGetCode with the loading dialog still shown.
				if (listwallet != null && listwallet.size() > 0) {// 已经有提现记录了
					showIOSDialog("您当前有申请提现记录,请等待系统打款完成后再申请");
					lDialog.dismiss();
				} else {
					doGetCode();
				}
			}
		});
	}

}
