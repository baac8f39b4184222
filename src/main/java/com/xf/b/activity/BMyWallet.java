/*
 * Wallet screen with two rows that open the withdraw screen and the record screen. On every
 * resume, once the views are bound, it requests the cash balance and shows it in `imgN1`, then
 * requests the type "3" wallets and shows the first wallet's money in `imgN2`. Both amounts use
 * the pattern "##########0.00": at least one integer digit and exactly two decimals, so 12.5 shows
 * as "12.50" and 0 as "0.00".
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BUser;
import com.xf.b.entity.json.BWallet;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BUserListener;
import com.xf.b.napi.listener.BWalletsListListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 我的钱包
 * 
 */

public class BMyWallet extends NewBaseAct {
	private RelativeLayout rlDraw;
	private RelativeLayout rlRecord;
	private TextView imgN1;
	private TextView imgN2;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("我的钱包");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_wallet);
		rlDraw = (RelativeLayout) findViewById(R.id.rlDraw);
		// The activity itself is the click listener; the base class sends clicks on to
		// widgetClick.
		rlDraw.setOnClickListener(this);
		rlRecord = (RelativeLayout) findViewById(R.id.rlRecord);
		rlRecord.setOnClickListener(this);
		imgN1 = (TextView) findViewById(R.id.imgN1);
		imgN2 = (TextView) findViewById(R.id.imgN2);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == rlDraw) {
			goDraw();
		} else if (v == rlRecord) {
			goRecord();
		}
	}

	/**
	 * 到记录页面
	 */
	private void goRecord() {
		Intent it = new Intent(this, BWalletRecord.class);
		startActivity(it);
		// Both navigation methods use the same slide-in-from-right animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 到提现页面
	 */
	private void goDraw() {
		Intent it = new Intent(this, BWithdraw.class);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the request while initWidget has not yet bound the text views.
		if (imgN1 != null) {
			doGetMyMoney();
		}
	}

	private void doGetMyWallet() {
		String type = "3";

		napi.getWallets(App.bUser.getUid(), type, new BWalletsListListener() {
			@Override
			public void onWallets(ArrayList<BWallet> listwallet) {
				if (listwallet != null && listwallet.size() > 0) {
					// The fixed text is overwritten by the formatted value on the next statement,
					// which also yields "0.00" for zero.
					if (listwallet.get(0).money == 0) {
						imgN2.setText("0.00");
					}
					imgN2.setText(new DecimalFormat("##########0.00")
							.format(listwallet.get(0).money));
				} else {
					// A null or empty wallet list shows zero.
					imgN2.setText("0.00");
				}
			}
		});
	}

	private void doGetMyMoney() {
		napi.getCash(App.bUser.getUid(), App.bUser.getPassword(),
				new BUserListener() {

					@Override
					public void onUserNone() {

					}

					@Override
					public void onUser(BUser bUser) {
						if (bUser.getMoney() == 0) {
							imgN1.setText("0.00");
						}
						imgN1.setText(new DecimalFormat("##########0.00").format(bUser.getMoney()));
						// The wallet request is chained here, so it is only made after a user
						// result arrives; onUserNone leaves both amounts unchanged.
						doGetMyWallet();
					}
				});
	}
}
