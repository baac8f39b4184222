/*
 * Shows one user's ratings at one level, taken from the intent. The level is rateValue: 1 is 好评, 2
 * is 中评, and any other value is 差评. The ratings are fetched once in `initWidget`, with a loading
 * dialog shown from `onTimeArrived` and dismissed in `onFinish`, which also refreshes the list.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.widget.ListView;

import com.sk.jujiao.R;
import com.xf.b.adapter.BRatesAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BRate;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BRatesListener;

import java.util.ArrayList;

/**
 * 个人中心我的评价的评价展示界面
 */

public class BMyRate extends NewBaseAct {
	private ListView lvRates;
	protected ArrayList<BRate> ls;
	private BRatesAda ada;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_myrate);
		lvRates = (ListView) findViewById(R.id.lvRates);
		ls = new ArrayList<BRate>();
		ada = new BRatesAda(this, ls);
		lvRates.setAdapter(ada);
		// Defaults: rate level 1, and sailUserId -1, which the request treats as the logged-in
		// user.
		rateValue = getIntent().getIntExtra("rateValue", 1);
		sailUserId = getIntent().getIntExtra("sailUserId", -1);
		doGetRates();
	}

	@Override
	public void initBar() {
		super.initBar();
		String t = "好评";
		// Only 1 and 2 have their own titles; 0, 3 or any other value falls through to 差评.
		if (rateValue == 1) {
			t = "好评";
		} else if (rateValue == 2) {
			t = "中评";
		} else {
			t = "差评";
		}
		this.mAbTitleBar.setTitleText(t);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	private int rateValue = 1;
	private int sailUserId;

	private void doGetRates() {

		napi.getRates(
				sailUserId == -1 ? App.bUser.getUid() : sailUserId,
				rateValue + "", new BRatesListener() {

					@Override
					public void onTimeArrived() {
						super.onTimeArrived();

						lDialog.show();

					}

					@Override
					public void onFinish() {
						super.onFinish();
						lDialog.dismiss();

						ada.notifyDataSetChanged();
						lvRates.setEmptyView(findViewById(R.id.tvNoItem));
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);

						showToast("评价失败");

					}

					@Override
					public void onRates(ArrayList<BRate> listrate) {
						// The list is refilled in place because the adapter holds this same
						// instance; the redraw waits for notifyDataSetChanged in onFinish.
						ls.clear();
						ls.addAll(listrate);

					}

				});
	}

}
