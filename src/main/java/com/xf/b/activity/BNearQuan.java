/*
 * Shows circles near the device's stored location in a list and marks which of them the logged-in
 * user cares about. initWidget builds the adapter and starts the nearby request. That request's
 * callback stores the result in listTotal and hands it to the adapter, together with the user's
 * cared-for circles. onResume fetches the cared-for circles from the server. Returning from a
 * request with code UPDATE_QUAN re-reads them from the user object. Both of these reuse the last
 * nearby result instead of fetching it again.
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
import com.xf.b.global.App;
import com.xf.b.napi.listener.BQuanLisenter;

import java.util.ArrayList;

public class BNearQuan extends NewBaseAct{
	private ArrayList<BQuanList.BQuan> listTotal;
	private ArrayList<BQuanList.BQuan> listCareQuan = new ArrayList<BQuanList.BQuan>();
	private ListView lvCareQuan;
	private BQuanAda ada;
	public static final int UPDATE_QUAN = 100;
	@Override
	public void initBar() {
		super.initBar();
		
		mAbTitleBar.setTitleText("附近的圈");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the refresh when no user is logged in or the list view has not been found yet,
		// because the callback passes data into the adapter created alongside it.
		if(App.bUser!=null && lvCareQuan!=null){
			doGetCareQuan();
		}
	}
	private void doGetCareQuan() {
		napi.getQuanByCare(App.bUser.getUid(), new BQuanLisenter() {
			@Override
			public void onQuanList(BQuanList quanList) {
				// A null reply or a null list leaves the user's stored cared-for circles unchanged
				// and does not touch the adapter.
				if (quanList != null && quanList.listQuans!=null) {
					App.bUser.setCareQuan(quanList.listQuans);
					updateQuanByCare();
				}
			}
		});
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_nearquan);
		
		lvCareQuan = (ListView) findViewById(R.id.lvCareQuan);
		ada = new BQuanAda(listTotal, this,listCareQuan);
		lvCareQuan.setAdapter(ada);
		
		if(App.bUser!=null){
			listCareQuan = App.bUser.getCareQuan();
			ada.notifyDataSetChanged();
		}
		
		doGetNearQuan();
	}
	
	
	private void doGetNearQuan(){
		// Without a stored position no request is made, and the list keeps whatever rows it
		// already had.
		if(appliation.bgps==null){
			showToast("定位失败");
			return;
		}
		napi.getQuanByNear(appliation.bgps, 10000, new BQuanLisenter(){
			@Override
			public void onQuanList(BQuanList quanList) {
				// A reply whose list is null changes nothing; only a null reply attaches the
				// empty-list text.
				if(quanList!=null){
					if(quanList.listQuans!=null){
						updateQuan(quanList.listQuans);
					}
				}else{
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
	
	protected void updateQuanByCare() {
		if(App.bUser!=null){
			listCareQuan = App.bUser.getCareQuan();
		}
		ada.setData(listTotal, listCareQuan);
	}
	protected void updateQuan(ArrayList<BQuanList.BQuan> listQuans) {
		listTotal = listQuans;
		if(App.bUser!=null){
			listCareQuan = App.bUser.getCareQuan();
		}
		ada.setData(listTotal, listCareQuan);
		
		// Attaching the empty view here means the list shows this text whenever the adapter
		// reports no rows.
		noQuan();
	}

	private void noQuan() {
		TextView tvNoItem = (TextView) findViewById(R.id.tvNoItem);
		tvNoItem.setText("附近没圈");
		lvCareQuan.setEmptyView(tvNoItem);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any return from an UPDATE_QUAN request re-reads the
		// cared-for circles from the user object.
		switch (requestCode) {
		case UPDATE_QUAN:
			updateQuanByCare();
			break;
		}
	}
}
