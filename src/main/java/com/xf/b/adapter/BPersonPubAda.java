/*
 * Adapts a list of BGoods into grid rows, each showing price, title, a shortened place and the
 * first image, and opening BGoodsDetail on tap. getView inflates b_item_goods_grid for each new
 * view, caches its widgets in a ViewHolder tag, then initOneGoods fills them for the current
 * position. The single AbImageDownloader in down is shared by all rows and gets its size and
 * placeholder images reset before each display call. The constructor used decides whether a tap
 * launches the detail screen for a result.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageCache;
import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BCollect;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BGoods;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

public class BPersonPubAda extends ArrayAdapter{
	/**
	 * Kept as the caller's own list object, so getCount and every bind read it directly and caller
	 * changes appear after notifyDataSetChanged.
	 */
	private ArrayList<BGoods> listTotal;//总数据集
	private BaseActivity mContext;
	private AbImageDownloader down = null;// 下载图片

	/**
	 * When true, goDetail starts the detail screen with startActivityForResult; only the
	 * constructors set it.
	 */
	private boolean isActivityResult = false;// 是否采用startActivityForResult跳转
	private boolean isLongClick = false;

	public BPersonPubAda(ArrayList<BGoods> listTotal, BCollect context,
			boolean isActivityResult, boolean isLongClick) {
		down = new AbImageDownloader(context);

		this.listTotal = listTotal;
		this.mContext = context;
		this.isActivityResult = isActivityResult;
		this.isLongClick = isLongClick;
	}

	public BPersonPubAda(ArrayList<BGoods> listTotal,
			BaseActivity context) {
		down = new AbImageDownloader(context);

		this.listTotal = listTotal;
		this.mContext = context;
	}

	public BPersonPubAda(ArrayList<BGoods> listTotal,
			BaseActivity context, boolean isActivityResult) {
		down = new AbImageDownloader(context);

		this.listTotal = listTotal;
		this.mContext = context;
		this.isActivityResult = isActivityResult;
	}

	/**
	 * 返回列表项总条数
	 */
	@Override
	public int getCount() {
		// A null list gives an empty view rather than an exception.
		return listTotal == null ? 0 : listTotal.size();
	}

	/**
	 * 返回列表项视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		getItemViewType(position);

		// Only a fresh view is inflated and tagged; a recycled convertView already carries its
		// ViewHolder, so the tag read below works on both paths.
		if(convertView == null){
			
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.b_item_goods_grid, null);

			// 创建一个ViewHolder
			ViewHolder viewHolder = new ViewHolder();
			// 初始化控件
			viewHolder.tvMoneyNow = (TextMoney) convertView
					.findViewById(R.id.tvMoneyNow);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvPlace = (TextView) convertView
					.findViewById(R.id.tvPlace);
			viewHolder.img1 = (ImageView) convertView
					.findViewById(R.id.img1);
			viewHolder.llItem = (LinearLayout) convertView
					.findViewById(R.id.llItem);

			// 为view设置标签
			convertView.setTag(viewHolder);
		
		}
		
		// 取出ViewHolder
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		initOneGoods(viewHolder, position);
		
		return convertView;
	}

	/**
	 * 组件集合
	 */
	static class ViewHolder {
		/**整个项*/
		public LinearLayout llItem;
		/**图*/
		public ImageView img1;
		/**名称*/
		public TextView tvTitle;
		/**地址*/
		public TextView tvPlace;
		/**现在价格*/
		public TextMoney tvMoneyNow;
	}
	static class ViewHolder2 {
		public TextView tvTitle;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 跳转到商品详情
	 * 
	 * @param gid
	 */
	protected void goDetail(int gid) {
		// The goods id travels as the "gid" extra; in result mode an "isActivityResult" flag is
		// added and the reply comes back under BCollect.REQ_DETAIL.
		Intent it = new Intent(mContext, BGoodsDetail.class);
		it.putExtra("gid", gid);
		if (isActivityResult) {
			it.putExtra("isActivityResult", true);
			mContext.startActivityForResult(it, BCollect.REQ_DETAIL);
		} else{
			mContext.startActivity(it);
		}
	}

	/**
	 * 初始化一个商品
	 * 
	 * @param viewHolder
	 * @param position
	 */
	private void initOneGoods(ViewHolder viewHolder, final int position) {
		final BGoods one = listTotal.get(position);
		viewHolder.tvMoneyNow.setMoney(one.getMoney());
		viewHolder.tvTitle.setText(one.getTitle());
		// Keeps at most the first two comma-separated parts, joined by a space: "A,B,C" becomes "A
		// B", "A" stays "A", and an empty place leaves the text blank.
		String place = "";
		String gplace = one.getPlace();
		if (!AbStrUtil.isEmpty(gplace)) {
			String[] str = gplace.split(",");
			if (str.length > 1)
				place = str[0] + " " + str[1];
			else
				place = str[0];
		}
		viewHolder.tvPlace.setText(place);
		
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the list at click time instead of using the captured one, so the id comes
				// from whatever item sits at this position when the tap happens.
				goDetail(listTotal.get(position).getGoodsId());
			}
		});
		
		if (one.getImgUrl().length==0) {
			viewHolder.img1.setVisibility(View.INVISIBLE);
		}else if(one.getImgUrl().length==0){
			viewHolder.img1.setVisibility(View.INVISIBLE);
		}else{
			String url = one.getImgUrl()[0];
			// An empty cache key hides the image instead of starting a download.
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			if(AbStrUtil.isEmpty(keyCache)){
				viewHolder.img1.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.img1.setVisibility(View.VISIBLE);
				//图片异步下载
				AbViewUtil.measureView(viewHolder.img1);
				down.setWidth(viewHolder.img1.getMeasuredWidth());
				down.setHeight(viewHolder.img1.getMeasuredHeight());
				down.setLoadingImage(R.drawable.b_jj_findding);
				down.setErrorImage(R.drawable.b_jj_finderror);
				down.display(viewHolder.img1, url, keyCache);
			}
		}
	}

	protected void setImg(ImageView imageView, String key) {
		//在等待时间内-再判断一次是否是自己的标志
		if (AbStrUtil.isEmpty(key) || imageView.getTag()==null || !imageView.getTag().equals(key)) {
				return;
		}
		Bitmap bitmap = AbImageCache.getBitmapFromCache(key);
		if(bitmap!=null)
			imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * 根据数据源的position来获取对象的标识
	 */
	@Override
	public int getItemViewType(int position){
		// Positions 0 and 1 get their own types and every later position shares type 2; e.g.
		// position 5 returns 2.
		if (position==0 || position == 1) {
			return position;
		}else{
			return 2;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest value getItemViewType returns (2), because Android requires view
		// types to lie between 0 and count minus 1.
		return 3;
	}
}
