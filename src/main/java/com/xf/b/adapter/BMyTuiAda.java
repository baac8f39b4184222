/*
 * Shows a list of orders, one row per order: price, image, title, place, a state message, and the
 * action buttons allowed for that order's state. getView inflates a row layout only when no
 * recycled view is supplied and keeps its child views in a ViewHolder stored as the view's tag.
 * For every row it runs initOne, initState and initClick in that order. Tapping the row opens
 * BOrderDetail, and the btnBack button opens BTuiDetail; both receive the row's BOrder under the
 * "order" extra. The adapter reads only its own list field, which getCount treats as empty when
 * null.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BOrderDetail;
import com.xf.b.activity.BTuiDetail;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BOrder;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

/**
 * Extends the listviewanimations ArrayAdapter, but the order list passed in is kept in this class
 * and never given to the superclass, so getCount, getView and the helper methods all read the list
 * field directly.
 */
public class BMyTuiAda extends ArrayAdapter {

	private BaseActivity mContext;
	/**
	 * Data source for every row, indexed by the position getView receives; stored by reference, so
	 * the caller's list is the one read on each bind.
	 */
	private ArrayList<BOrder> list = null;
	private IOSDialog eDialog;
	
	public BMyTuiAda(BaseActivity mContext,ArrayList<BOrder> listTotal) {
		this.mContext = mContext;
		this.list = listTotal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so views are looked up once here
		// and cached in the ViewHolder; recycled rows skip findViewById through the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.b_item_tui, null);
			
			viewHolder=new ViewHolder();
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);	
			viewHolder.tvMoneyNow = (TextMoney)convertView.findViewById(R.id.tvMoneyNow);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);	
			viewHolder.txWait = (TextView) convertView.findViewById(R.id.txWait);
			viewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			
			viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);					
			
			
			viewHolder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
			viewHolder.btnWuliu = (Button) convertView.findViewById(R.id.btnWuliu);
			viewHolder.btnRecive = (Button) convertView.findViewById(R.id.btnRecive);
			viewHolder.btnPay = (Button) convertView.findViewById(R.id.btnPay);
			viewHolder.btnPost = (Button) convertView.findViewById(R.id.btnPost);
			viewHolder.btnRate = (Button) convertView.findViewById(R.id.btnRate);
			viewHolder.btnBack = (Button) convertView.findViewById(R.id.btnBack);
			
			// Every row shows the same label on btnRate, so it is set only at inflation and
			// survives recycling.
			viewHolder.btnRate.setText("查看评价");
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// All three steps run on every bind, including recycled views, so that text, image, button
		// visibility and listeners match the order at this position rather than the order this
		// view showed before.
		initOne(viewHolder, position);
		
		initState(viewHolder,position);
		
		initClick(viewHolder,position);
		
		return convertView;
	}


	private void dissD() {
		if(eDialog!=null){
			eDialog.dismiss();
			
		}
			
	}
	
	/**
	 * Sets new listeners on each bind so that a recycled row's buttons act on the current order
	 * and not the previous one.
	 */
	private void initClick(ViewHolder viewHolder, int position) {
		
		// Marked final so both anonymous listeners can capture it; each listener keeps a reference
		// to this row's order from when the row was bound.
		final BOrder one = list.get(position);
		
		viewHolder.btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goTuiDetail();
			}
			
			private void goTuiDetail() {
				Intent it = new Intent(mContext,BTuiDetail.class);
				// Putting a BOrder into an Intent extra compiles only if BOrder is Serializable or
				// Parcelable, so the receiving activity gets its own deserialized copy.
				it.putExtra("order", one);
				mContext.startActivity(it);
			}
			
		});
		
		viewHolder.llItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goOrderDetail(one);
			}
			
			private void goOrderDetail(BOrder one) {
				Intent it = new Intent(mContext,BOrderDetail.class);
				it.putExtra("order", one);
				// These flags tell BOrderDetail that the order was opened from this list and not
				// from the sale list.
				it.putExtra("isFromSail", false);
				it.putExtra("isFromTui", true);
				mContext.startActivity(it);
			}
		});
		
	}
	/**
	 * Turns the order's numeric orderState into a state message and a set of visible buttons; in
	 * every handled case txWait, btnPay and btnRecive are hidden, and each case sets all eight
	 * views explicitly so that nothing from a recycled row carries over.
	 */
	private void initState(final ViewHolder viewHolder, final int position) {
		
		BOrder one = list.get(position);
		
		// Per state: 1 shows btnCancel only, 3 shows btnCancel and btnPost, 4 shows btnWuliu, 6
		// and 7 show btnBack, 9 shows btnRate, and 2 and 5 show no buttons.
		switch(one.orderState){
		
			case 1://等待买家付款
			{
				viewHolder.tvState.setText("等待买家付款");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.VISIBLE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
			}
			break;			
		
			case 2://交易取消
			{
				viewHolder.tvState.setText("交易已取消");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			}
			
			case 3://已付款
			{
				viewHolder.tvState.setText("已付款");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.VISIBLE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.VISIBLE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			}
			
			case 4://您已发货,等待买家收货
			{
				viewHolder.tvState.setText("您已发货,等待买家收货");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.VISIBLE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			}
			
			case 5://买家已确认收货
			{
				viewHolder.tvState.setText("买家已确认收货");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			}
			case 6://已申请退款,等待卖家处理
			{
				viewHolder.tvState.setText("已申请退款,等待卖家处理");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.VISIBLE);
				break;
			}
			case 7://退单处理完成
			{
				viewHolder.tvState.setText("退单处理完成");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.GONE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.VISIBLE);
				break;
			}
			case 9://买家已确认收货，且已评价
			{
				viewHolder.tvState.setText("买家已确认收货,且已评价");
				viewHolder.btnPay.setVisibility(View.GONE);
				viewHolder.btnRate.setVisibility(View.VISIBLE);
				viewHolder.btnRecive.setVisibility(View.GONE);
				viewHolder.txWait.setVisibility(View.GONE);
				viewHolder.btnCancel.setVisibility(View.GONE);
				viewHolder.btnWuliu.setVisibility(View.GONE);
				viewHolder.btnPost.setVisibility(View.GONE);
				viewHolder.btnBack.setVisibility(View.GONE);
				break;
			}
			
			// States 0 and 8, and any value not listed above, change neither tvState nor any
			// visibility, so the row keeps whatever a previously bound order left in this view.
			case 0:
			case 8:
			default:
			{
				break;
			}
		
		}
		
	}
	
	/**
	 * Placeholder avatar: the b_user_head drawable turned into a bitmap with corners rounded by
	 * 10.
	 */
	protected void setDefaltHead(ImageView imgHead) {
		Drawable d = mContext.getResources().getDrawable(R.drawable.b_user_head);						
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));
	}



	/**
	 * Fills the row's content: price, image, title and place. The image falls back to the
	 * placeholder when either the URL or the cache key derived from it is empty.
	 */
	private void initOne(ViewHolder viewHolder,int position){
		
		BOrder one = list.get(position);			
		
		// Hands the raw money value to the custom TextMoney view, which does its own formatting.
		viewHolder.tvMoneyNow.setMoney(one.money);
		String url = one.imgUrl;
		
		// With an empty URL there is nothing to download, so the placeholder is drawn straight
		// away.
		if(AbStrUtil.isEmpty(url)){//是否有头像			
			setDefaltHead(viewHolder.imgPhoto);
		}else {			
			// A new downloader is created on every bind, so the settings below apply only to this
			// one request.
			AbImageDownloader down =new AbImageDownloader(mContext);
			down.setType(1);																
			// The view has to be measured first, because before layout its measured width and
			// height are not yet valid for sizing the decoded image.
			AbViewUtil.measureView(viewHolder.imgPhoto);								
			down.setWidth(viewHolder.imgPhoto.getMeasuredWidth());
			down.setHeight(viewHolder.imgPhoto.getMeasuredHeight());					
			down.setLoadingImage(R.drawable.b_jj_findding);
			down.setErrorImage(R.drawable.b_jj_finderror);
			// The cache key comes from the URL's file name without its suffix. If that key is
			// empty, the downloader is not called and the placeholder is shown.
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			if(AbStrUtil.isEmpty(keyCache)){
				setDefaltHead(viewHolder.imgPhoto);
			}else{
				down.display(viewHolder.imgPhoto,url,keyCache);				
			}			
		}		
		
		// Appending "" turns a null title or place into the text "null" rather than passing null
		// to setText.
		viewHolder.tvTitle.setText(one.title+"");
		viewHolder.tvPlace.setText(one.place+"");		
		
	}
	
	/**
	 * Holds the views looked up at inflation so that a recycled row can be rebound without
	 * searching the layout again.
	 */
	static class ViewHolder{
		
		private TextMoney tvMoneyNow;//价格
		private TextView tvTitle; //标题
		private TextView tvPlace;	
		private TextView tvState;
		private TextView txWait;
		
		private LinearLayout llItem ;
		
		private ImageView imgPhoto;
			
		private Button btnCancel;
		private Button btnWuliu;
		private Button btnPay;		
		private Button btnRecive;
		private Button btnBack;
		private Button btnPost;
		private Button btnRate;
		
	}

	@Override
	public Object getItem(int arg0) {
		
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	/**
	 * Row count comes from the private list, so a null list gives an empty adapter rather than an
	 * exception.
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
