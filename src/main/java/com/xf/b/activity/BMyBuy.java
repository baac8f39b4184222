/*
 * Shows the current user's bought orders in a pull-to-refresh list that pages by order id. Pulling
 * down reloads from the start and pulling up appends the next page, each after a one-second delay.
 * Each request passes startId, which after every non-empty page becomes the orderId of the last
 * order shown. A returning screen can trigger a full reload or replace one changed order in place.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BMyBuyAda;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BOrderList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BOrderListListener;

import java.util.ArrayList;

public class BMyBuy extends NewBaseAct implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Result code a returning screen uses to hand back a changed order together with its list
	 * position.
	 */
	public static final int RATE = 0x0100;//评价
	private PullToRefreshListView lvGoods;
	private BMyBuyAda ada;	
	/**
	 * Backing list given to the adapter; it is cleared and refilled in place rather than replaced,
	 * so the adapter keeps seeing the same list.
	 */
	private ArrayList<BOrder> listTotal = new ArrayList<BOrder>();
	private ArrayList<BOrder> listOnce = new ArrayList<BOrder>();
	/**
	 * Paging cursor: 0 asks for the first page, and any other value is the last loaded orderId.
	 */
	private int startId = 0;//第一次请求从0开始
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_mybuy);
		
		lvGoods = (PullToRefreshListView) findViewById(R.id.lvGoods);
		// BOTH turns on pull-down for refresh and pull-up for load more.
		lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		lvGoods.setOnRefreshListener(this);  
		ada = new  BMyBuyAda(this, listTotal);
		lvGoods.setAdapter(ada);
		doGetGoodsList(false);
		
	}
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("我的买入");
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
	private Handler handler = new Handler(){};
	private void loadMore(final boolean isMoreOrPre){
		listOnce.clear();
		// Waits one second before sending the request.
		handler.postDelayed(new Runnable() {
			public void run() {
				doGetGoodsList(isMoreOrPre);
			}
		}, 1*1000l);
	}
	/**
	 * 分页获取我的买入
	 * @param isMoreOrPre 不为真时为首次加载清空列表，并从0开始
	 */
	private void doGetGoodsList(boolean isMoreOrPre) {
		// A refresh resets the cursor so the request asks for the first page.
		if(!isMoreOrPre){//不是加载更多数据，表示是第一次访问，从0开始
			startId = 0 ;
		}
		
			doGetMy(isMoreOrPre);
	}
	private void doGetMy(final boolean isMoreOrPre) {
		// The uid, status list and cursor are sent on every call; only startId changes between
		// pages.
		napi.getMyBuyOrders(App.bUser.getUid(),"1,2,3,4,5,9,6,7", startId, new BOrderListListener(){
			@Override
			public void onOrders(BOrderList orderList) {
				updateViewMore(orderList,isMoreOrPre);
			}
			@Override
			public void onFinish() {
				// Ends the refresh state once the request has completed.
				super.onFinish();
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
	/**
	 * 完成加载
	 */
	private void finishLoad(){
		ada.notifyDataSetChanged();
		lvGoods.setEmptyView(this.findViewById(R.id.tvNoItem));
		// onRefreshComplete is called from onPostExecute, which runs on the UI thread after the
		// empty background step instead of inside the current callback.
		new FinishRefresh().execute();
	}
	private class FinishRefresh extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lvGoods.onRefreshComplete();
		}
	}
	protected void updateViewMore(BOrderList orderList,boolean isMoreOrPre) {
		if(!isMoreOrPre){
			listTotal.clear();//不是加载更多数据，表示是第一次访问，清空列表
		}
		if(orderList != null){
		if(orderList.listorder != null){
			// An empty page shows a "no data" toast on load more and leaves the list empty on
			// refresh; startId is not changed.
			if(orderList.listorder.size() == 0){
				if (isMoreOrPre) {
					showToast("没有数据");
				}else {
					listTotal.clear();
				}
			}else {
				listOnce = orderList.listorder;
				if(!isMoreOrPre){
					listTotal.clear();//不是加载更多数据，表示是第一次访问，清空列表
				}
				listTotal.addAll(listOnce);
				// Example: a page with orderIds 50, 48 and 45 sets startId to 45 for the next
				// pull-up.
				startId = listTotal.get(listTotal.size()-1).orderId;
			}
		}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 1 triggers a full reload from the first page.
		case 1:
			loadMore(false);
			break;
		case RATE://评价返回
			try {
				// The returned order replaces the item at "position". A missing order or position
				// (-1) leaves the list as it is, and any exception, such as from null data, is
				// printed and ignored.
				BOrder order =  (BOrder) data.getExtras().get("order");
				int position = data.getIntExtra("position", -1);
				if(order != null && position != -1 ){
					listTotal.set(position, order);
					ada.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
