/*
 * Shows one user's profile page: the user comes from the intent extras, their ratings are fetched
 * and tallied into good, medium and bad counts, and only then is the first page of their goods
 * loaded into a pull-to-refresh list. The adapter is created once, on the first goods response,
 * and receives the tallied counts together with listTotal. Pulling the list fetches the next page
 * after a one-second delay, with startId as the paging cursor. A title-bar button follows or
 * unfollows the user on the server and keeps the logged-in user's followed ids in step.
 */
package com.xf.b.activity.personpub;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListListener;
import com.xf.b.napi.listener.BRatesListener;
import com.miratra.utils.L;

import java.util.ArrayList;

//个人主页
public class BPersonIndex extends NewBaseAct {
	private PullToRefreshListView mListView;
	private View header;
	private DemoAdapter adapter;
	/**
	 * The list handed to the adapter when it is created; it is cleared and refilled in place and
	 * never reassigned, so the adapter keeps seeing its contents.
	 */
	private ArrayList<BGoods> listTotal = new ArrayList<BGoods>();
	private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();
	private AbImageDownloader imageDownloader = null;
	private BCarePersons.CarePerson carePerson;
	private boolean isCare = false;
	private ImageView btnCare;
	private LinearLayout btnRight;

	/**
	 * Paging cursor for getGoodsListByUserId: 0 requests the first page, otherwise it holds the
	 * goodsId of the last item loaded.
	 */
	private int startId = 0;
	/**
	 * Rating tallies filled in doGetRates; the adapter reads them only once, when setAdapter
	 * creates it.
	 */
	private int goodCount;
	private int mediumCount;
	private int badCount;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_activity_person_index);
		// The extras must hold "carePerson", since doGetRates reads its userId without a null
		// check.
		carePerson = (BCarePersons.CarePerson) this.getIntent().getExtras().get("carePerson");
		initView();
		doGetRates();
	}

	private void doGetRates() {
		// Reset so that a repeated call does not add onto earlier tallies.
		goodCount = 0;
		mediumCount = 0;
		badCount = 0;
		// The filter names the same three values that onRates counts below.
		napi.getRates(carePerson.userId, "1,2,3", new BRatesListener() {

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}

			@Override
			public void onRates(ArrayList<BRate> rateList) {
				if (rateList != null) {
					final int len = rateList.size();
					for (int i = 0; i < len; i++) {
						// 1 = good, 2 = medium, 3 = bad
						switch (rateList.get(i).rateValue) {
							case 1:
								goodCount++;
								break;
							case 2:
								mediumCount++;
								break;
							case 3:
								badCount++;
								break;
						}
					}
				}
				// Goods are requested only after the counts are final, so the adapter built on the
				// first goods response gets them; e.g. ratings 1, 1, 3 give good 2, medium 0, bad
				// 1.
				doGetGoodsList(false);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// The goods are listed all the same, with the counts left at 0.
				doGetGoodsList(false);
			}
		});

	}

	@Override
	public void initBar() {
		super.initBar();
		View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_cancelcare, null);
		btnRight = (LinearLayout) rightViewMore.findViewById(R.id.llRight);
		btnCare = (ImageView) rightViewMore.findViewById(R.id.btnCare);
		btnRight.setOnClickListener(this);
		mAbTitleBar.addRightView(rightViewMore);
		// With nobody logged in the follow button is hidden; otherwise initCare sets its image and
		// isCare.
		if (App.bUser == null) {
			btnCare.setVisibility(View.INVISIBLE);
		} else {
			initCare();
		}
		mAbTitleBar.setTitleText("个人主页");
		// Each setTitleText overwrites the previous one, so the title ends up as the nickname if
		// it is non-empty, else the username, else the default text.
		if (carePerson != null) {
			mAbTitleBar.setTitleText(carePerson.username);
			if (!AbStrUtil.isEmpty(carePerson.nickname)) {
				mAbTitleBar.setTitleText(carePerson.nickname);
			}
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	private void initCare() {
		// Viewing your own profile hides the button; with a userId of 0 and another user logged
		// in, neither branch runs and isCare stays false.
		if (App.bUser != null && carePerson.userId != 0 && App.bUser.getUid() != carePerson.userId) {
			if (App.bUser.isCareById(carePerson.userId)) {
				btnCare.setImageResource(R.drawable.b_jj_care_p);
				isCare = true;
			} else {
				btnCare.setImageResource(R.drawable.b_jj_care_n);
				isCare = false;
			}
		} else if (App.bUser.getUid() == carePerson.userId) {
			btnCare.setVisibility(View.GONE);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v == btnRight) {
			// A true return means the click stops here; otherwise isCare decides between unfollow
			// and follow.
			if (showLogin()) {
				return;
			}
			if (isCare) {
				doDeleteCare();
			} else {
				doCare();
			}
		}

	}

	private void initView() {
		mListView = (PullToRefreshListView) this.findViewById(R.id.list);
		header = this.findViewById(R.id.header);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing true keeps startId, so the next page is appended instead of the list
				// restarting.
				loadMore(true);
			}
		});
	}

	private Handler handler = new Handler() {
	};

	private void loadMore(final boolean isMoreOrPre) {
		// Cleared at once; the request itself is posted to run 1000 ms later on this activity's
		// handler.
		listOnce.clear();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doGetGoodsList(isMoreOrPre);
			}
		}, 1000);
	}

	private void doGetGoodsList(boolean isMoreOrPre) {
		// A first load starts the cursor again from 0.
		if (!isMoreOrPre) {
			startId = 0;
		}
		doGetMy(isMoreOrPre);
	}

	private void setAdapter() {
		// Built only once; later loads only call notifyDataSetChanged in finishLoad.
		if (adapter == null) {
			adapter = new DemoAdapter(BPersonIndex.this, listTotal, carePerson, goodCount, mediumCount, badCount);
			mListView.setAdapter(adapter);
		}
	}

	private void doGetMy(final boolean isMoreOrPre) {
		int uid;
		// Without a carePerson the logged-in user's own goods are listed.
		if (carePerson != null) {
			uid = carePerson.userId;
		} else {
			uid = App.bUser.getUid();
		}
		napi.getGoodsListByUserId(uid, startId, null, new BGoodsListListener() {
			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				updateViewMore(bGoodsList, isMoreOrPre);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Creates the adapter if needed, refreshes it and ends the pull-to-refresh
				// animation.
				finishLoad();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
		});
	}

	private void finishLoad() {
		setAdapter();
		adapter.notifyDataSetChanged();
		/** 数据加载完了,从新设置下拉刷新控件状态 **/
		new FinishRefresh().execute();
	}

	/**
	 * Its background step is empty; onRefreshComplete is called in onPostExecute on the main
	 * thread, after finishLoad has already returned.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

	protected void updateViewMore(BGoodsList bGoodsList, boolean isMoreOrPre) {
		if (bGoodsList == null) {
			L.e("没有数据bGoodsList==null");
			return;
		}
		// A null list is only logged; an empty page shows a toast when paging, or empties the list
		// on a first load.
		if (bGoodsList.listGoods == null) {
			L.e("没有数据bGoodsList.listGoods==null");
		} else if (bGoodsList.listGoods.size() == 0) {
			if (isMoreOrPre) {
				showToast("没有宝贝");
			} else {
				listTotal.clear();
			}
		} else {
			// A first load replaces the contents and paging appends; startId then takes the last
			// item's id, e.g. ids 10, 9, 8 give startId 8.
			listOnce = bGoodsList.listGoods;
			if (!isMoreOrPre) {
				listTotal.clear();
			}
			listTotal.addAll(listOnce);
			startId = listTotal.get(listTotal.size() - 1).getGoodsId();
		}
	}

	private void doDeleteCare() {
		// Without a valid user id no request is sent.
		if (carePerson.userId == 0) {
			return;
		}
		napi.deleteCarePerson(App.bUser.getUid(), carePerson.userId, new AbStringHttpResponseListener() {

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				showLoading();
			}

			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast("取消关注");
				btnCare.setImageResource(R.drawable.b_jj_care_n);
				isCare = false;
				// Keeps the logged-in user's followed ids in step, so initCare shows the right
				// state next time.
				App.bUser.removeCarePersonId(carePerson.userId);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				disLoading();
			}
		});
	}

	private void showLoading() {
		// The loading dialog cannot be dismissed while the request is running.
		lDialog.setCancelable(false);
		lDialog.show();
	}

	private void disLoading() {

		lDialog.dismiss();
	}

	private void doCare() {
		// Following yourself is refused here, before any request.
		if (carePerson.userId == App.bUser.getUid()) {
			showToast("不能关注自己");
			return;
		} else {
			napi.carePerson(App.bUser.getUid(), carePerson.userId, new AbStringHttpResponseListener() {

				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
					showLoading();
				}

				@Override
				public void on200(BResponse result) {
					super.on200(result);
					showToast("已关注");
					btnCare.setImageResource(R.drawable.b_jj_care_p);
					isCare = true;
					// The whole CarePerson is stored on App.bUser, matching the id removed in
					// doDeleteCare.
					App.bUser.addCarePerson(carePerson);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					disLoading();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					showToast("网络错误");
				}
			});

		}
	}
}
