/*
 * Shows a pull-to-refresh list of goods published by the logged-in user, or by the `carePerson`
 * passed in the intent, with states 1 and 2. Pages are fetched with `startId` as a cursor: 0 loads
 * from the start, and each non-empty page moves it to the last loaded goods id. Pulling down
 * clears the list and reloads it, and pulling up appends the next page; both wait one second
 * before requesting. Every request ends in `finishLoad`, which refreshes the adapter, sets the
 * empty view and closes the refresh indicator.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BMyPubAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.utils.L;

import java.util.ArrayList;

/**
 * 我的发布
 * 
 */
public class BMyPub extends NewBaseAct implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final int REQ_DETAIL = 1002;

	public static final int TYPE_KEY = 2001;
	public static final int TYPE_CID = 2002;
	private static final int REQ_Select = 1001;

	private PullToRefreshListView lvGoods;
	private BMyPubAda ada;
	private ArrayList<BGoods> listTotal = new ArrayList<BGoods>();
	private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();
	private AbImageDownloader down = null;
	/**
	 * Paging cursor: 0 means fetch from the start; after a non-empty page it holds the goodsId of
	 * the last item in listTotal.
	 */
	private int startId = 0;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, and the
	 * delayed runnables in loadMore run on that thread.
	 */
	private Handler handler = new Handler() {
	};
	/**
	 * Set from the "carePerson" extra; while it is null, the title and the query use the logged-in
	 * user.
	 */
	private BCarePersons.CarePerson carePerson;
	private TextView btnRight;
	private ArrayList<BGoodsClassDao> listClass2;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		// A null username shows as the text "null".
		if (carePerson != null) {
			mAbTitleBar.setTitleText(carePerson.username + "的发布");
		} else {
			mAbTitleBar.setTitleText("我的发布");
		}

		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_mypub);

		if (getIntent() != null && getIntent().getExtras() != null) {
			carePerson = (BCarePersons.CarePerson) getIntent().getExtras()
					.get("carePerson");
		}

		down = new AbImageDownloader(this);

		lvGoods = (PullToRefreshListView) findViewById(R.id.lvGoods);
		// BOTH enables the pull-down header (onPullDownToRefresh) and the pull-up footer
		// (onPullUpToRefresh).
		lvGoods.setMode(Mode.BOTH);
		lvGoods.setOnRefreshListener(this);
		ILoadingLayout startLabels = lvGoods.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时
		startLabels.setRefreshingLabel("正在载入...");// 下拉刷新的过程中
		startLabels.setReleaseLabel("放开刷新");// 释放时
		ILoadingLayout endLabels = lvGoods.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("释放加载");

		// The adapter holds listTotal itself, so every change to that list only shows after
		// notifyDataSetChanged.
		ada = new BMyPubAda(BMyPub.this, listTotal, false);
		lvGoods.setAdapter(ada);
		// The first load is a refresh, so startId is reset to 0.
		doGetGoodsList(false);
	}

	/**
	 * false means refresh from the first page and true means the next page after startId; only the
	 * refresh case touches the cursor here.
	 */
	private void doGetGoodsList(final boolean isMoreOrPre) {
		if (!isMoreOrPre) {
			startId = 0;
		}

		doGetMy(isMoreOrPre);

	}

	private void doGetMy(final boolean isMoreOrPre) {
		int uid = App.bUser.getUid();
		// Another person's userId, when given, overrides the logged-in user's id.
		if (carePerson != null) {
			uid = carePerson.userId;
		}
		ArrayList<Integer> listStates = new ArrayList<Integer>();
		listStates.add(1);
		listStates.add(2);

		napi.getGoodsListByUserId(uid, startId, listStates,
				new BGoodsListListener() {

					@Override
					public void onGoodsList(BGoodsList bGoodsList) {
						updateViewMore(bGoodsList, isMoreOrPre);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Adapter refresh and the end of the refresh indicator happen here rather
						// than in onGoodsList, which only changes listTotal.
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
		// The task's background step is empty, so it only carries onRefreshComplete to
		// onPostExecute on the UI thread.
		new FinishRefresh().execute();
	}

	/**
	 * A null result or null list leaves listTotal as it was. An empty page shows a toast on
	 * load-more and clears the list on refresh. A non-empty page replaces the list (refresh) or is
	 * appended (load-more), and startId moves on: for example, a refresh returning ids 30, 29, 28
	 * gives startId 28, and the next pull-up asks for goods after 28.
	 */
	protected void updateViewMore(BGoodsList bGoodsList, boolean isMoreOrPre) {

		if (bGoodsList == null) {
			L.e("没有数据bGoodsList==null");
		} else if (bGoodsList.listGoods == null) {
			L.e("没有数据bGoodsList.listGoods==null");
		} else if (bGoodsList.listGoods.size() == 0) {
			if (isMoreOrPre) {
				showToast("没有宝贝");
			} else {
				listTotal.clear();
			}
		} else {
			listOnce = bGoodsList.listGoods;
			if (!isMoreOrPre) {
				listTotal.clear();
			}
			listTotal.addAll(listOnce);
			startId = listTotal.get(listTotal.size() - 1).getGoodsId();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		loadMore(true);
	}

	/**
	 * On refresh the list is emptied at once, and the view is told so. The request itself waits
	 * 1000 ms.
	 */
	private void loadMore(final boolean isMoreOrPre) {
		if (!isMoreOrPre) {
			listTotal.clear();
			ada.notifyDataSetChanged();
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				doGetGoodsList(isMoreOrPre);
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any activity that returns result 1
		// triggers a full reload.
		switch (resultCode) {
		case 1:
			refreing();
			break;

		}
	}

	/**
	 * Deletes the first goods whose id equals gid. The break right after the remove is needed
	 * because continuing the for-each over a modified ArrayList would throw
	 * ConcurrentModificationException. While earlier items are passed, startId is set to the last
	 * item's id, or 0 once the list is empty.
	 */
	private void remove(int gid) {

		for (BGoods g : listTotal) {
			if (g.getGoodsId() == gid) {
				listTotal.remove(g);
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

	/**
	 * Resets the cursor and the list, then calls setRefreshing, which in this library shows the
	 * header and calls the registered listener, leading to loadMore(false).
	 */
	private void refreing() {
		startId = 0;
		listTotal.clear();
		ada.notifyDataSetChanged();
		lvGoods.setRefreshing();
	}

	/**
	 * Exists only so that onRefreshComplete runs in onPostExecute after a round trip through the
	 * task.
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

	@Override
	protected void onResume() {
		super.onResume();
	}

}
