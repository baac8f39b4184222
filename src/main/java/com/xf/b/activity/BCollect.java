/*
 * Shows the current user's collected goods in a grid, paged by a cursor. Pull-down reloads from
 * the start and pull-up appends the next page, each after a one-second delay. Each page is
 * requested with startId, the goods id of the last item shown, and the reply is merged into
 * listTotal, which backs the grid adapter. Every request ends in finishLoad, which refreshes the
 * grid and closes the pull indicator. A detail screen can report a removed item by id, which is
 * then dropped from the grid locally.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BGoodsGridAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.utils.L;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class BCollect extends NewBaseAct implements PullToRefreshBase.OnRefreshListener2<GridView> {

	private static final int REQ_Select = 1001;

	public static final int REQ_DETAIL = 1002;

	public static final int TYPE_CID = 2002;
	public static final int TYPE_KEY = 2001;

	private ArrayList<BGoodsClassDao> listClass2;

	private PullToRefreshGridView gvGoods;

	/**
	 * listTotal is the adapter's backing list; listOnce holds the most recent page only.
	 */
	private ArrayList<BGoods> listTotal = new ArrayList<BGoods>();
	private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();
	private BGoodsGridAda ada;
	private AbImageDownloader down = null;

	private TextView btnRight;// 编辑

	/**
	 * Paging cursor: the goods id of the last item in listTotal, or 0 to request the first page.
	 */
	private int startId = 0;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleText("我的收藏");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_goodsgrid);
		down = new AbImageDownloader(this);
		gvGoods = (PullToRefreshGridView) findViewById(R.id.gvGoods);
		gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		gvGoods.setOnRefreshListener(this);

		ILoadingLayout startLabels = gvGoods.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gvGoods
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("释放加载");// 上拉达到一定距离时，显示的提示

		// Bound to listTotal itself, so changes to that list show up only after
		// notifyDataSetChanged.
		ada = new BGoodsGridAda(listTotal, this,true,true);
		gvGoods.setAdapter(ada);
		doGetGoodsList(false);
	}

	private void doGetGoodsList(boolean isMoreOrPre) {
		if (!isMoreOrPre) {
			// A refresh always restarts from the first page.
			startId = 0;
		}
		doGetCollects(isMoreOrPre);
	}

	private void doGetCollects(final boolean isMoreOrPre) {
		napi.getCollects(App.bUser.getUid(), startId,
				new BGoodsListListener() {
			
					@Override
					public void onGoodsList(BGoodsList bGoodsList) {
						updateViewMore(bGoodsList, isMoreOrPre);
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the pull indicator is
						// always closed.
						super.onFinish();
						finishLoad();
						lDialog.dismiss();
					}

					@Override
					public void onTimeArrived() {
						super.onTimeArrived();
						lDialog.show();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("网络错误");
					}
				});
	}

	private void finishLoad() {
		gvGoods.setEmptyView(findViewById(R.id.tvNoItem));
		ada.notifyDataSetChanged();
		// onRefreshComplete is reached through an AsyncTask with an empty background step, so it
		// runs on the main thread in a later callback.
		new FinishRefresh().execute();

	}

	protected void updateViewMore(BGoodsList bGoodsList, boolean isMoreOrPre) {
		if (bGoodsList == null) {
			L.e("没有数据bGoodsList==null");
		} else {
			if (bGoodsList.listGoods == null) {
				L.e("没有数据bGoodsList.listGoods==null");
			} else {
				if (bGoodsList.listGoods.size() == 0) {
					// An empty page while loading more shows a toast and keeps the grid; an empty
					// first page clears it, so the empty view appears.
					if (isMoreOrPre) {
						showToast("没有收藏的宝贝");
					} else {
						listTotal.clear();
					}

				} else {
					listOnce = bGoodsList.listGoods;
					if (!isMoreOrPre) {
						listTotal.clear();
					}
					listTotal.addAll(listOnce);
					// The next pull-up continues after the last shown item; if a page ends with
					// goods id 57, the next request sends startId 57.
					startId = listTotal.get(listTotal.size() - 1).getGoodsId();
				}
			}
		}
	}

	/**
	 * 下拉刷新
	 * */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadMore(true);
	}

	private void loadMore(final boolean isMoreOrPre) {
		// listOnce points at the previous reply's list; its items were already copied into
		// listTotal, so clearing it leaves the grid as it is.
		listOnce.clear();
		// Waits one second before requesting.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doGetGoodsList(isMoreOrPre);

			}
		}, 1000);
	}

	/**
	 * Field initializers run before any method, so this handler exists by the time loadMore uses
	 * it.
	 */
	private Handler handler = new Handler();

	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			gvGoods.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case BSelect.RESULT_INPUT:
			switch (requestCode) {
			case REQ_Select:
				refreing();
				break;
			}
		case BGoodsDetail.RES_DETAIL:
			// -1 means the result had no "gid", and nothing is removed.
			int gid = data.getIntExtra("gid", -1);
			if (gid != -1) {
				remove(gid);
			}
			break;
		}
	}

	private void remove(int gid) {
		for (BGoods g : listTotal) {
			if (g.getGoodsId() == gid) {
				listTotal.remove(g);
				// Stopping right after the removal keeps the for-each iterator from stepping over
				// a list that has just changed.
				break;
			} else {
				if (listTotal.size() > 0) {
					startId = listTotal.get(listTotal.size() - 1).getGoodsId();
				} else {
					startId = 0;
				}
			}
		}
		ada.notifyDataSetChanged();
	}

	private void refreing() {
		startId = 0;
		listTotal.clear();
		ada.notifyDataSetChanged();
		// Clears the grid and puts it into its refreshing state with the cursor back at 0.
		gvGoods.setRefreshing();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
