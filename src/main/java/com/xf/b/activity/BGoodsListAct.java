/*
 * Shows a pull-to-refresh list of goods fetched page by page from one of three sources chosen by
 * the "type" extra: a circle (quan), a search key, or a set of class ids. initWidget reads the
 * extras, builds the list and, for circle and class sources, starts the first load. Pulling down
 * reloads from offset 0 and pulling up appends; both go through doGetGoodsList after a one-second
 * delay on the handler. Each response goes to updateViewMore, which fills the shared listTotal
 * shown by the adapter and moves startId to its size, and finishLoad then refreshes the view and
 * ends the pull animation. For circles the title bar also carries a follow toggle kept in step
 * with the followed-circle list in App.bUser.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BGoodsListAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BBrandList.BBrand;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.entity.json.BQuanList.BQuan;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.utils.L;

import java.util.ArrayList;

public class BGoodsListAct extends NewBaseAct implements OnRefreshListener2<ListView> {
	/**
	 * These three values select which request doGetGoodsList issues; initWidget falls back to
	 * TYPE_QUAN when the intent has no "type" extra.
	 */
	public static final int TYPE_KEY=2001;
	public static final int TYPE_QUAN=2002;
	public static final int TYPE_IDS=2003;
	
	
	private static final int REQ_Select=1001;
	private LinearLayout btnRight;
	private ImageView btnCare;
	
	/**
	 * Holds -1 until initWidget reads the intent; initBar checks it to decide whether to add the
	 * follow button.
	 */
	private int type=-1;
	private BGoodsListAda ada;
	private PullToRefreshListView lvGoods;
	/**
	 * The adapter is built with this list, and from then on the code only clears and fills it in
	 * place and then calls notifyDataSetChanged.
	 */
	private ArrayList<BGoods> listTotal=new ArrayList<BGoods>();
	private ArrayList<BGoods> listOnce=new ArrayList<BGoods>();
	private AbImageDownloader down=null;
	private String title="";
	private int quanId=-1;
	private BQuan bQuan;
	/**
	 * Sent as the offset of each request; after every non-empty page it becomes listTotal.size(),
	 * so with 20 items shown the next pull-up asks from 20.
	 */
	private int startId=0;              //我的起始ID
	/**
	 * Used only to post the delayed load in loadMore.
	 */
	private Handler handler=new Handler(){
		
	};
	
	private int isNewValue=0;
	private int orderByValue=0;
	/**
	 * -1 means no price bound; goSelect passes a bound only when it is above 0, and initValue
	 * restores -1 when the extra is absent.
	 */
	private double minValue=-1;
	private double maxValue=-1;
	private ArrayList<BGoodsClassDao> listClass2;
	/**
	 * initWidget sets brandId and areaId to -1, the no-filter value sent with the requests.
	 */
	private BBrand tempBrand=new BBrand();
	private BArea tempArea=new BArea();
	/**
	 * Mirrors whether bQuan is in the user's followed list; widgetClick reads it to choose follow
	 * or unfollow, and the callbacks flip it only after a 200 response.
	 */
	private boolean isCare=false;

	@Override
	public void initBar(){
		super.initBar();
		
		// The right views are cleared first because onResume calls initBar again, and the follow
		// button would otherwise be added once more on every resume.
		mAbTitleBar.clearRightView();
		mAbTitleBar.setVisibility(View.VISIBLE);
		if(type==TYPE_QUAN){
			View rightViewMore =LayoutInflater.from(this).inflate(R.layout.b_right_cancelcare, null);
			btnRight=(LinearLayout) rightViewMore.findViewById(R.id.llRight);
			btnCare=(ImageView) rightViewMore.findViewById(R.id.btnCare);
			btnRight.setOnClickListener(this);
			mAbTitleBar.addRightView(rightViewMore);
			// With nobody logged in the icon is hidden, and widgetClick ignores taps on btnRight.
			if(App.bUser==null){
				btnCare.setVisibility(View.INVISIBLE);
			}else{
				if(isCare(bQuan)){
					btnCare.setVisibility(View.VISIBLE);
					btnCare.setImageResource(R.drawable.b_jj_care_p);
					isCare=true;
				}else{
					btnCare.setImageResource(R.drawable.b_jj_care_n);
					isCare=false;
				}
			}
		}
		
		mAbTitleBar.setTitleText(title+"");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// lvGoods is non-null only once initWidget has built the list, so later resumes re-run
		// initBar and re-read the follow state from App.bUser.
		if(lvGoods!=null){
			initBar();
		}
	}
	
	/**
	 * Linear scan of the user's followed circles, matched by quanId; false when no user is logged
	 * in.
	 */
	private boolean isCare(BQuan bq){
		if(App.bUser!=null){
			int len=App.bUser.getCareQuan().size();
			for (int i = 0; i < len; i++) {
				if(App.bUser.getCareQuan().get(i).quanId == bq.quanId){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// 未登录时关注按钮不可用
		if(v==btnRight && App.bUser!=null){
			// App.bUser's list and the icon change only in on200, after the server accepts the
			// request, not at the moment of the tap.
			if(!isCare){
				napi.careQuan(App.bUser.getUid(), bQuan.quanId, new AbStringHttpResponseListener(){
					

					@Override
					public void on200(BResponse result) {
						super.on200(result);
						btnCare.setImageResource(R.drawable.b_jj_care_p);
						App.bUser.getCareQuan().add(bQuan);
						isCare=true;
					}
				});
			}else{
				napi.cancelCareQuan(App.bUser.getUid(), bQuan.quanId, new AbStringHttpResponseListener(){
					
					@Override
					public void on200(BResponse result) {
						super.on200(result);
						isCare=false;
						btnCare.setImageResource(R.drawable.b_jj_care_n);
						// Removes the first entry with the same quanId; break stops the scan right
						// after the removal, so no index past the shortened size is read.
						int len=App.bUser.getCareQuan().size();
						for (int i = 0; i < len; i++) {
							if(App.bUser.getCareQuan().get(i).quanId == bQuan.quanId){
								App.bUser.getCareQuan().remove(i);
								break;
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
        tempBrand.brandId=-1;
        tempArea.areaId=-1;
        
		// Type is read before setAbContentView so that a circle that cannot be loaded finishes the
		// activity before any layout is built.
		type=getIntent().getIntExtra("type", TYPE_QUAN);
		if(type==TYPE_QUAN){
			bQuan =(BQuan) getIntent().getExtras().get("bQuan");
			title=bQuan.quanName;
			quanId=bQuan.quanId;
			// A quanId of -1 closes the activity and returns without setting up the list.
			if(quanId==-1){
				showToast("此圈不存在或没有宝贝");
				this.finish();
				return;
			}
		}else if(type==TYPE_KEY){
			title=getIntent().getStringExtra("key");
			// TYPE_KEY receives its first page from the caller, which must pass a non-empty list.
			// Paging continues after the items already shown, as in updateViewMore.
			listTotal=(ArrayList<BGoods>) getIntent().getExtras().get("listTotal");
			// With 20 items passed in, the first pull-up requests from offset 20.
			startId=listTotal.size();
		}else if(type==TYPE_IDS){
			listClass2=(ArrayList<BGoodsClassDao>) getIntent().getExtras().get("listClass2");
			title=getIntent().getStringExtra("title");
		}
		
		
		setAbContentView(R.layout.b_act_goodslist);
		down = new AbImageDownloader(this); 

		lvGoods=(PullToRefreshListView) findViewById(R.id.lvGoods);
		// BOTH enables pull-down, which reloads, and pull-up, which fetches the next page, routed
		// to the two OnRefreshListener2 callbacks.
		lvGoods.setMode(Mode.BOTH);
		lvGoods.setOnRefreshListener(this);
		ILoadingLayout startLabels = lvGoods
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示提示

		ILoadingLayout endLabels = lvGoods
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");// 刚上拉时
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("释放加载");// 上拉达到一定距离时，显示提示
		
		ada=new BGoodsListAda(this, listTotal,true);
		lvGoods.setAdapter(ada);
		// TYPE_KEY is not loaded here because its first page came with the intent.
		if(type==TYPE_QUAN||type==TYPE_IDS){
			doGetGoodsList(false);
		}
	}

	/**
	 * A true argument appends the next page and false reloads from offset 0.
	 */
	private void doGetGoodsList(boolean isMoreOrPre){
		if(!isMoreOrPre){
			startId=0;
		}
		if(type==TYPE_QUAN){
			doGetGoodsListByQuanId(isMoreOrPre);
		}else if(type==TYPE_IDS){
			doGetByIds(isMoreOrPre);
		}else if(type==TYPE_KEY){
			doGetByKey(isMoreOrPre);
		}
		
	}
	
	private void doGetByIds(final boolean isMoreOrPre){
		// Only this source sends the brand filter; the key search sends the area but no brand, and
		// the circle request sends neither. This listener also shows lDialog in onTimeArrived and
		// dismisses it in onFinish.
		napi.getGoodsListByClassIds(listClass2, startId,isNewValue,orderByValue,minValue,maxValue,tempBrand.brandId,tempArea.areaId, new BGoodsListListener(){

			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				updateViewMore(bGoodsList,isMoreOrPre);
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
	
	private void doGetByKey(final boolean isMoreOrPre){
		napi.getGoodsListByQuery(title, startId,isNewValue,orderByValue,minValue,maxValue,tempArea.areaId, pageListener(isMoreOrPre));
	}
	
	private void doGetGoodsListByQuanId(final boolean isMoreOrPre){
		napi.getGoodsListByQuanId(quanId, startId, pageListener(isMoreOrPre));
	}
	
	/** The circle and search-key lists' listener: a page goes to updateViewMore, a network failure to a toast. */
	private BGoodsListListener pageListener(final boolean isMoreOrPre){
		return new BGoodsListListener(){

			@Override
			public void onGoodsList(BGoodsList bGoodsList) {
				updateViewMore(bGoodsList,isMoreOrPre);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				finishLoad();
			}
			
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}
			
		};
	}
	
	/**
	 * Runs when each request finishes; the empty view is attached only here, so it cannot appear
	 * while the first load is still pending.
	 */
	private void finishLoad(){
		lvGoods.setEmptyView(findViewById(R.id.tvNoItem));
		ada.notifyDataSetChanged();
		// The background step does nothing, so onRefreshComplete runs on the UI thread in
		// onPostExecute, after the current callback has returned.
		new FinishRefresh().execute();
	}
	
	/**
	 * 修改内容更多
	 * @param bGoodsList
	 */
	protected void updateViewMore(BGoodsList bGoodsList,boolean isMoreOrPre) {
		// Null responses are only logged and leave the list as it was.
		if(bGoodsList==null){
			L.e("没有数据bGoodsList==null");
		}else if(bGoodsList.listGoods==null){
			L.e("没有数据bGoodsList.listGoods==null");
		}else if(bGoodsList.listGoods.size()==0){
			if(isMoreOrPre){
				showToast("没有宝贝发布");
			}else{
				listTotal.clear();
			}
			
		}else{
			// Example: with 10 items shown, a pull-up returning 10 more grows listTotal to 20 and
			// sets startId to 20; a reload returning 10 clears first, leaving 10 items and startId
			// 10.
			listOnce=bGoodsList.listGoods;
			if(!isMoreOrPre){
				listTotal.clear();
			}
			listTotal.addAll(listOnce);
			startId=listTotal.size();
		}
	}
	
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}
	
	private void loadMore(final boolean isMoreOrPre){
		// Empties the previous response's list before the next request; listTotal already holds
		// its items.
		listOnce.clear();
		// The request starts one second after the pull.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				doGetGoodsList(isMoreOrPre);
			}
			
		}, 1000);
	}
	
	/**
	 * Opens BSelect for REQ_Select with the current filters; prices of -1 are left out, and for
	 * class ids they are joined with commas, so ids 3, 5 and 8 give "3,5,8".
	 */
	private void goSelect(){
		Intent it=new Intent(this,BSelect.class);
		it.putExtra("type", type);
		
		it.putExtra("isNew", isNewValue);
		it.putExtra("orderBy", orderByValue);
		
		if(minValue>0){
			it.putExtra("minMoney", minValue);
		}
		if(maxValue>0){
			it.putExtra("maxMoney", maxValue);
		}
		it.putExtra("tempBrand", tempBrand);
		it.putExtra("tempArea",tempArea);
		
		if(type==TYPE_QUAN){
			it.putExtra("classId", listClass2.get(0).classId);
		}else if(type==TYPE_IDS){
			String classIds="";
			int len=listClass2.size();
			for (int i = 0; i< len; i++) {
				if(i==len-1){
					classIds+=listClass2.get(i).classId;
				}else{
					classIds+=listClass2.get(i).classId+",";
				}
			}
			it.putExtra("classIds",classIds);
		}
		
		startActivityForResult(it, REQ_Select);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_INPUT applies new filters. Any other result keeps the current ones.
		if(resultCode!=BSelect.RESULT_INPUT){
			return;
		}
		switch (requestCode) {
		case REQ_Select:
			initValue(data);
			refreing();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Clears the offset and the shown results before putting the list into its refreshing state,
	 * so results fetched under the new filters are not mixed with old ones.
	 */
	private void refreing(){
		startId=0;
		listTotal.clear();
		ada.notifyDataSetChanged();
		lvGoods.setRefreshing();
	}
	
	/**
	 * Missing extras fall back to 0 for the flags and -1 for the prices, the same no-filter
	 * defaults the fields start with; brand and area are taken as returned, replacing the -1
	 * placeholders.
	 */
	private void initValue(Intent it){
		isNewValue=it.getIntExtra("isNew", 0);
		orderByValue=it.getIntExtra("orderBy", 0);
		
		minValue=it.getDoubleExtra("minMoney", -1);
		maxValue=it.getDoubleExtra("maxMoney", -1);
		
		tempBrand=(BBrand) it.getExtras().get("tempBrand");
		tempArea=(BArea) it.getExtras().get("tempArea");
	}
}
