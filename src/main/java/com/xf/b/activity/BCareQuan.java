/*
 * Lists the circles the signed-in user follows. initWidget builds the adapter, shows the list
 * cached on App.bUser and, when a user exists, calls doGetQuanByCare. The fetched list replaces
 * that cache and goes to updateQuan, which hands the adapter both the fetched list and the cached
 * care list. A null result or null list only sets the empty text through noQuan.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.adapter.BQuanAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BQuanList;
import com.xf.b.entity.json.BQuanList.BQuan;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BQuanLisenter;

import java.util.ArrayList;

/**
 * 关注的圈
 */
public class BCareQuan extends NewBaseAct {
	private ListView lvCareQuan;
	private BQuanAda ada;

	/**
	 * Stays null until the first fetch result reaches updateQuan.
	 */
	private ArrayList<BQuan> listTotal;
	private ArrayList<BQuan> listCareQuan = new ArrayList<BQuan>();

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("关注的圈");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_nearquan);
		lvCareQuan = (ListView) findViewById(R.id.lvCareQuan);
		// Built before any fetch, so at this point it gets a null total list and the care list as
		// it stands now.
		ada = new BQuanAda(listTotal, BCareQuan.this, listCareQuan);
		lvCareQuan.setAdapter(ada);
		if (App.bUser != null) {
			listCareQuan = App.bUser.getCareQuan();
			ada.notifyDataSetChanged();
			doGetQuanByCare();
		}
	}

	private void doGetQuanByCare() {
		napi.getQuanByCare(App.bUser.getUid(), new BQuanLisenter() {
			@Override
			public void onQuanList(BQuanList quanList) {
				if (quanList != null) {
					if (quanList.listQuans != null) {
						App.bUser.setCareQuan(quanList.listQuans);
						updateQuan(quanList.listQuans);
					} else {
						noQuan();
					}
				} else {
					noQuan();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}

	/**
	 * Sets the empty-view text and attaches it. It is also called after every update, so the text
	 * shows whenever the adapter has no rows.
	 */
	private void noQuan() {
		TextView tvNoItem = (TextView) findViewById(R.id.tvNoItem);
		tvNoItem.setText("没有关注");
		lvCareQuan.setEmptyView(tvNoItem);
	}

	/**
	 * Pulls the care list from App.bUser again, which the fetch callback has just replaced, so the
	 * adapter gets the newest cache.
	 */
	protected void updateQuan(ArrayList<BQuan> listQuans) {
		listTotal = listQuans;
		if (App.bUser != null) {
			listCareQuan = App.bUser.getCareQuan();
		}
		ada.setData(listTotal, listCareQuan);
		noQuan();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// UPDATE_QUAN redraws from the cached care list on App.bUser and does not fetch again.
		case BNearQuan.UPDATE_QUAN:
			updateQuan(App.bUser.getCareQuan());
			break;
		default:
			break;
		}
	}
}
