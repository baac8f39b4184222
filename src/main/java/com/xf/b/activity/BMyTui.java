/*
 * Lists the logged-in user's refund orders, requested as purchase orders with status codes "6,7",
 * in a pull-to-refresh list. Pulling down resets the `startId` cursor to 0, and pulling up asks
 * for orders after the last loaded orderId; both are delayed one second by the handler. Each
 * response passes through `updateViewMore` into `listTotal`, and `finishLoad` redraws the list and
 * closes the refresh indicator.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BMyTuiAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BOrderList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BOrderListListener;

import java.util.ArrayList;

/**
 * 我的退款
 * 
 */
public class BMyTui extends NewBaseAct implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final int Fahuo = 0x100;
	private PullToRefreshListView lvGoods;
	private BMyTuiAda ada;
	private ArrayList<BOrder> listTotal = new ArrayList<BOrder>();
	private ArrayList<BOrder> listOnce = new ArrayList<BOrder>();
	/**
	 * 0 requests the first page; after a non-empty page it holds the orderId of the last order in
	 * listTotal.
	 */
	private int startId = 0;
	/**
	 * Bound to the creating thread's Looper, so the delayed reload runs on the UI thread.
	 */
	private Handler handler = new Handler() {
	};

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_mytui);
		lvGoods = (PullToRefreshListView) findViewById(R.id.lvGoods);
		lvGoods.setMode(Mode.BOTH);
		lvGoods.setOnRefreshListener(this);
		ada = new BMyTuiAda(this, listTotal);
		lvGoods.setAdapter(ada);
		doGetGoodsList(false);
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("我的退款");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}

	private void loadMore(final boolean isMoreOrPre) {
		// listTotal is left visible until the delayed request answers.
		listOnce.clear();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				doGetGoodsList(isMoreOrPre);
			}
		}, 1000);
	}

	private void doGetGoodsList(final boolean isMoreOrPre) {
		if (!isMoreOrPre) {
			startId = 0;
		}

		doGetMy(isMoreOrPre);

	}

	private void doGetMy(final boolean isMoreOrPre) {
		// Uses the buyer-side order query, narrowed to statuses 6 and 7.
		napi.getMyBuyOrders(App.bUser.getUid(), "6,7", startId,
				new BOrderListListener() {

					@Override
					public void onOrders(BOrderList listorder) {
						updateViewMore(listorder, isMoreOrPre);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Both the adapter refresh and onRefreshComplete happen here, after the
						// outcome callbacks.
						finishLoad();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("网络错误");
					}

				});
	}

	private void finishLoad() {
		ada.notifyDataSetChanged();
		lvGoods.setEmptyView(findViewById(R.id.tvNoItem));
		new FinishRefresh().execute();
	}

	/**
	 * A refresh always empties listTotal first, so a null or empty refresh response shows the
	 * empty view. On load-more, an empty page gives a toast and a non-empty one is appended, with
	 * startId moved to the last orderId (for example 0, then 88 after a page ending in 88).
	 */
	protected void updateViewMore(BOrderList listorder, boolean isMoreOrPre) {
		if (!isMoreOrPre) {
			listTotal.clear();
		}
		if (listorder != null && listorder.listorder != null) {
			if (listorder.listorder.size() == 0) {
				if (isMoreOrPre) {
					showToast("没有数据");
				} else {
					listTotal.clear();
				}

			} else {
				listOnce = listorder.listorder;
				if (!isMoreOrPre) {
					listTotal.clear();
				}
				listTotal.addAll(listOnce);
				startId = listTotal.get(listTotal.size() - 1).orderId;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * An empty background step, used so that onRefreshComplete runs in onPostExecute on the UI
	 * thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lvGoods.onRefreshComplete();
		}

	}
}
