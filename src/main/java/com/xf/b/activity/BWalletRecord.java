/*
 * Lists wallet entries of types 3 and 4 for the current user and fetches them again from the
 * server each time the screen resumes.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.sk.jujiao.R;
import com.xf.b.adapter.BWalletRecordAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BWallet;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BWalletsListListener;

import java.util.ArrayList;

public class BWalletRecord extends NewBaseAct{
	private BWalletRecordAda ada;
	private ListView lv;
	/**
	 * Backing list shared with the adapter; the fetch callback refills it in place, so the adapter
	 * sees the new rows.
	 */
	private ArrayList<BWallet> ls;
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("提现记录");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_walletrecord);
		ls=new ArrayList<BWallet>();
		lv=(ListView)findViewById(R.id.lv);
		ada=new BWalletRecordAda(this, ls);
		lv.setAdapter(ada);
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// lv is set only in initWidget, so this skips the fetch until the list and adapter exist.
		if(lv!=null)
		doGetMyWallet();
	}
	private void doGetMyWallet() {
		String type="3,4";
		napi.getWallets(App.bUser.getUid(), type, new BWalletsListListener() {
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
				// Runs when the request finishes, whatever the outcome; it refreshes the list and
				// attaches the empty-state view, which shows whenever ls has no rows.
				ada.notifyDataSetChanged();
				lv.setEmptyView(findViewById(R.id.tvNoItem));
			}

			@Override
			public void onWallets(ArrayList<BWallet> listwallet) {
				// A null or empty reply leaves the earlier rows in place instead of clearing them.
				if (listwallet!=null&&listwallet.size() > 0) {
					ls.clear();
					ls.addAll(listwallet);
				}
			}
		});
	}
	
	
}
