/*
 * Shows a paged, pull-to-refresh grid of goods in one of three modes, chosen by the type extra: a
 * single class id, a list of classes, or a keyword search. Pull-down reloads from offset 0 and
 * pull-up appends, each after a one-second delay, through doGetGoodsList, which picks the request
 * for the mode. Replies go to updateViewMore, which grows listTotal and moves startId. The filter
 * button opens BSelect, and its returned values replace the filter fields and start a fresh load.
 * listTotal is shared with the adapter, so after setup it is changed in place rather than
 * replaced.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BBrandList;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.utils.L;

import java.util.ArrayList;

/**
 * 商品列表显示
 * 
 */
public class BGoodsGridAct extends NewBaseAct
		implements PullToRefreshBase.OnRefreshListener2<GridView> {
	/**
	 * Request code for BSelect; onActivityResult acts on no other request code.
	 */
	private static final int REQ_Select = 1001;
	/**
	 * These are the mode values read from the type extra; with any other value, doGetGoodsList
	 * sends no request.
	 */
	public static final int TYPE_KEY = 2001;
	public static final int TYPE_CID = 2002;
	public static final int TYPE_IDS = 2003;
	private int type = -1;
	private PullToRefreshGridView gvGoods;
	private ArrayList<BGoods> listTotal = new ArrayList<BGoods>();
	private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();
	private BGoodsGridAda ada;
	private AbImageDownloader down = null;
	private String title = "";
	private int cId = -1;
	/**
	 * Offset of the next page. It equals listTotal.size() after each non-empty reply and is reset
	 * to 0 for a fresh load.
	 */
	private int startId = 0;
	private Handler handler = new Handler();
	private int isNewValue = 0;
	private int orderByValue = 0;
	/**
	 * -1 marks a missing price bound; only positive values are passed on to BSelect.
	 */
	private double minValue = -1;
	private double maxValue = -1;
	/**
	 * brandId and areaId are set to -1 in initWidget before any request reads them.
	 */
	private BBrandList.BBrand tempBrand = new BBrandList.BBrand();
	private BArea tempArea = new BArea();
	private TextView btnRight;
	private boolean isHideBrand;
	private ArrayList<BGoodsClassDao> listClass2;
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		if (type == TYPE_CID || type == TYPE_IDS || type == TYPE_KEY) {
			View rightViewMore = LayoutInflater.from(this).inflate(
					R.layout.b_right_text, null);
			btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
			btnRight.setOnClickListener(this);
			btnRight.setText("筛选");
			mAbTitleBar.addRightView(rightViewMore);
		}
		mAbTitleBar.setTitleText(title + "");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if(v==btnRight){
			// Keyword mode opens BSelect without brand or class data, because it has no class list
			// to pass.
			if(type!=TYPE_KEY){
				goSelect();
			}else{
				goSelectForKey();
			}
		}
	}

	private void goSelectForKey() {
		Intent it = new Intent(this,BSelect.class);
		it.putExtra("type", type);
		it.putExtra("isNew", isNewValue);
		it.putExtra("orderBy", orderByValue);
		
		if(minValue>0){
			it.putExtra("minMoney", minValue);
		}
		if(maxValue>0){
			it.putExtra("maxMoney", maxValue);
		}
		it.putExtra("tempArea", tempArea);
		startActivityForResult(it,REQ_Select);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tempBrand.brandId = -1;
		tempArea.areaId = -1;
		type = getIntent().getIntExtra("type", -1);
		isHideBrand = getIntent().getBooleanExtra("isHideBrand", false);
		if (type == TYPE_CID) {
			title = getIntent().getStringExtra("title");
			cId = getIntent().getIntExtra("cId", -1);
			// Without a class id, the screen closes before any layout is set.
			if (cId == -1) {
				showToast("没有宝贝集合");
				finish();
				return;
			}
			// A one-item class list, so the single-id request takes the same list type as the
			// multi-class request.
			listClass2 = new ArrayList<BGoodsClassDao>();
			BGoodsClassDao class2 = new BGoodsClassDao();
			class2.classId = cId;
			class2.className = title;
			listClass2.add(class2);
			
		}else if (type == TYPE_KEY) {
			title = getIntent().getStringExtra("key");
			// Key mode receives its first page from the caller and makes no initial request. The
			// next page starts after the items already shown, as in updateViewMore.
			listTotal = (ArrayList<BGoods>) getIntent().getExtras().get("listTotal");
			startId = listTotal.size();
		}else if(type==TYPE_IDS){
			listClass2 = (ArrayList<BGoodsClassDao>) getIntent().getExtras().get("listClass2");
			title = getIntent().getStringExtra("title");
		}
		setAbContentView(R.layout.b_act_goodsgrid);
		
		down = new AbImageDownloader(this);
		
		gvGoods = (PullToRefreshGridView) findViewById(R.id.gvGoods);
		// BOTH enables pull-down refresh and pull-up paging, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		gvGoods.setOnRefreshListener(this);
				ILoadingLayout startLabels = gvGoods.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel("下拉刷新");
				startLabels.setRefreshingLabel("正在载入...");
				startLabels.setReleaseLabel("放开刷新");

				ILoadingLayout endLabels = gvGoods.getLoadingLayoutProxy(false, true);
				endLabels.setPullLabel("加载更多");
				endLabels.setRefreshingLabel("正在加载...");
				endLabels.setReleaseLabel("释放加载");
		ada = new BGoodsGridAda(listTotal, this);
		gvGoods.setAdapter(ada);
		if(type==TYPE_CID||type==TYPE_IDS){
			doGetGoodsList(false);
		}
	}

	private void doGetGoodsList(final boolean isMoreOrPre) {
		// A fresh load restarts from offset 0; paging keeps the offset that the last reply set.
		if (!isMoreOrPre) {
			startId = 0;
		}
		if(type==TYPE_CID){
			doGetById(isMoreOrPre);
		}else if(type==TYPE_IDS){
			doGetByIds(isMoreOrPre);
		}else if(type==TYPE_KEY){
			doGetByKey(isMoreOrPre);
		}
	}

	private void doGetByIds(final boolean isMoreOrPre) {
		napi.getGoodsListByClassIds(listClass2, startId, isNewValue, orderByValue, minValue, maxValue, tempBrand.brandId, tempArea.areaId, new BGoodsListListener(){
			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				updateViewMore(bGoodsList, isMoreOrPre);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Refresh completion and dialog dismissal sit in onFinish, not in onGoodsList, so
				// they do not depend on a list arriving.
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

	private void doGetByKey(final boolean isMoreOrPre) {
		napi.getGoodsListByQuery
		(title,startId, isNewValue, orderByValue, minValue, maxValue, tempArea.areaId, new BGoodsListListener(){
			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				updateViewMore(bGoodsList, isMoreOrPre);
			}

			@Override
			public void onFinish() {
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

	private void doGetById(final boolean isMoreOrPre) {
		napi.getGoodsListByClassId(listClass2,startId, isNewValue, orderByValue, minValue, maxValue, tempBrand.brandId, tempArea.areaId, new BGoodsListListener(){
			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				updateViewMore(bGoodsList, isMoreOrPre);
			}

			@Override
			public void onFinish() {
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
		ada.notifyDataSetChanged();
		// Completion goes through an AsyncTask whose onPostExecute runs later on the UI thread,
		// instead of being called inline from the listener.
		new FinishRefresh().execute();
	}

	protected void updateViewMore(BGoodsList bGoodsList, boolean isMoreOrPre) {
		// A null reply leaves listTotal and startId untouched.
		if (bGoodsList == null) {
			L.e("没有数据bGoodsList==null");
			return;
		}
		// 结果集合
		if (bGoodsList.listGoods == null) {
			L.e("没有数据bGoodsList.listGoods==null");
			return;
		}
		// An empty page while appending keeps the list and only shows a toast. An empty page on
		// refresh clears the grid. In both cases startId stays as it was.
		if (bGoodsList.listGoods.size() == 0) {
			if (isMoreOrPre) {
				showToast("没有宝贝发布");
			} else {
				listTotal.clear();
			}
		} else {
			// 最新的集合
			listOnce = bGoodsList.listGoods;
			// 相当于清空数据源
			if (!isMoreOrPre) {
				listTotal.clear();
			}
			listTotal.addAll(listOnce);
			// Example: a first page of 20 sets startId to 20, and a second page of 20 appends to
			// give 40, which the next pull-up sends.
			startId = listTotal.size();
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridView> refreshView) {
			loadMore(true);
	}
	private void loadMore(final boolean isMoreOrPre) {
		listOnce.clear();
		// The request starts one second after the pull. A pull-down passes false, which makes
		// doGetGoodsList reset startId to 0.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doGetGoodsList(isMoreOrPre);
			}
		}, 1000);
	}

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
	private void goSelect() {
		Intent it = new Intent(this, BSelect.class);
		it.putExtra("type", type);
		it.putExtra("isNew", isNewValue);
		it.putExtra("isHideBrand", isHideBrand);
		
		it.putExtra("orderBy", orderByValue);
		if(minValue>0){
			it.putExtra("minMoney", minValue);
		}
		if(maxValue>0){
			it.putExtra("maxMoney", maxValue);
		}
		it.putExtra("tempBrand", tempBrand);
		it.putExtra("tempArea", tempArea);
		if(type==TYPE_CID){
			// Only the first entry is sent, and in class-id mode that is the one built in
			// initWidget.
			it.putExtra("classId", listClass2.get(0).classId);
		}else if(type==TYPE_IDS){
			// Joins the class ids with commas and no trailing comma; for example, ids 3, 5 and 8
			// give "3,5,8".
			String classIds = "";
			int len = listClass2.size();
			for(int i = 0;i<len;i++){
				
				if(i==len-1){
					classIds+=listClass2.get(i).classId;
				}else{
					classIds+=listClass2.get(i).classId+",";
				}
			}
			it.putExtra("classIds", classIds);
		}
		startActivityForResult(it, REQ_Select);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Filters apply only when BSelect returns RESULT_INPUT for REQ_Select. Other results are
		// ignored.
		switch (resultCode) {
		case BSelect.RESULT_INPUT:
			switch (requestCode) {
			case REQ_Select:
				initValue(data);
				refreing();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void refreing() {
		// startId and listTotal are reset before setRefreshing, so the grid empties and the next
		// load begins at offset 0.
		startId = 0;
		listTotal.clear();
		ada.notifyDataSetChanged();
		gvGoods.setRefreshing();
	}

	private void initValue(Intent it) {
			// Missing extras fall back to 0 and -1, the same values as the field defaults, so a
			// bound cleared in BSelect is reset here.
			isNewValue = it.getIntExtra("isNew", 0);
			orderByValue = it.getIntExtra("orderBy", 0);
			minValue = it.getDoubleExtra("minMoney", -1);
			maxValue = it.getDoubleExtra("maxMoney", -1);
			tempBrand = (BBrandList.BBrand) it.getExtras().get("tempBrand");
			tempArea = (BArea) it.getExtras().get("tempArea");
		
	}
}
