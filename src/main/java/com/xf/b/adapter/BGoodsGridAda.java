/*
 * Fills a goods grid from listTotal, which getCount reads instead of the base ArrayAdapter
 * storage. Each cell shows the price, the title, the first two comma parts of the place and the
 * first image, loaded through one shared AbImageDownloader. A tap opens BGoodsDetail, either
 * plainly or for a result. A long press, enabled only by the BCollect constructor, confirms and
 * removes the item from the user's collection on the server, then from App.bUser and the list.
 */
package com.xf.b.adapter;

import android.content.DialogInterface;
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
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BCollect;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.miratra.custom.IOSDialog;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

/**
 * 多个商品gridView
 * 
 */
public class BGoodsGridAda extends ArrayAdapter {
	/**
	 * Backing data for the grid; a null list shows as zero cells.
	 */
	private ArrayList<BGoods> listTotal;
	private BaseActivity mContext;
	private AbImageDownloader down = null;
	private boolean isActivityResult = false;
	private boolean isLongClick = false;
	/**
	 * Plain browse mode: taps start the detail screen normally and long press is off.
	 */
	public BGoodsGridAda(ArrayList<BGoods> listTotal, BaseActivity context) {
		down = new AbImageDownloader(context);
		this.listTotal = listTotal;
		this.mContext = context;
	}

	public BGoodsGridAda(ArrayList<BGoods> listTotal, BaseActivity context,
			boolean isActivityResult) {
		down = new AbImageDownloader(context);
		this.listTotal = listTotal;
		this.mContext = context;
		this.isActivityResult = isActivityResult;
	}
	
	/**
	 * Collection mode: only this constructor can turn on long-press removal, and it requires a
	 * BCollect screen.
	 */
	public BGoodsGridAda(ArrayList<BGoods> listTotal, BCollect context,
			boolean isActivityResult,boolean isLongClick) {
		down = new AbImageDownloader(context);
		this.listTotal = listTotal;
		this.mContext = context;
		this.isActivityResult = isActivityResult;
		this.isLongClick = isLongClick;
	}

	public int getCount() {
		return listTotal == null ? 0 : listTotal.size();
	}

	/**
	 * Views are reused through the tag holder; text, image and click listener are rebound for
	 * every position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.b_item_goods_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.tvMoneyNow = (TextMoney) convertView
					.findViewById(R.id.tvMoneyNow);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvPlace = (TextView) convertView
					.findViewById(R.id.tvPlace);
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			viewHolder.llItem = (LinearLayout) convertView
					.findViewById(R.id.llItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		initOneGoods(viewHolder, position);
		
		// Without this flag no long-press listener is set, so a long press does nothing.
		if(isLongClick){
			initLongClick(viewHolder,position);
		}
		return convertView;
	}

	
	/**
	 * 初始化长按事件
	 */
	private void initLongClick(final ViewHolder viewHolder, final int position) {
		viewHolder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
			// Kept in the listener so the confirm button can close the dialog it belongs to.
			private IOSDialog diaT;

			@Override
			public boolean onLongClick(View v) {
				showDelete();
				return true;
			}

			private void showDelete() {
				final BGoods goods = listTotal.get(position);
				IOSDialog.Builder builder = new IOSDialog.Builder(mContext);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(diaT!=null){
									diaT.dismiss();
								}
								// The goods id is captured before the call so the callback can
								// remove it even if the list has changed.
								final int gid = goods.getGoodsId();
								mContext.napi.deleteCollectGoods(
										App.bUser.getUid(),gid,
										new AbStringHttpResponseListener() {
											@Override
											public void on200(BResponse result) {
												super.on200(result);
												//移出静态数据
												App.bUser.removeCollect(gid);
												// Removes by object after the server confirms, so a
												// failed call leaves the grid and App.bUser
												// untouched.
												listTotal.remove(goods);
												notifyDataSetChanged();
											}
											
											@Override
											public void onFailure(int statusCode,
													String content, Throwable error) {
												super.onFailure(statusCode, content, error);
												mContext.showToast("网络错误");
											}
										});
							}
				});
				builder.setNegativeButton("取消", null);
				builder.setMessage("移除收藏吗");
				diaT = builder.create();
				diaT.show();
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 转商品详情
	 */
	protected void goDetail(int gid) {
		Intent it = new Intent(mContext, BGoodsDetail.class);
		it.putExtra("gid", gid);
		// In result mode, BCollect receives the return under REQ_DETAIL, so it can react to
		// changes made on the detail screen.
		if (isActivityResult) {
			it.putExtra("isActivityResult", true);
			mContext.startActivityForResult(it, BCollect.REQ_DETAIL);
		} else {
			mContext.startActivity(it);
		}
	}

	/**
	 * Price, title, place, click target and image are all set on each bind, so no value from a
	 * recycled cell stays.
	 */
	private void initOneGoods(ViewHolder viewHolder, final int position) {
		final BGoods one = listTotal.get(position);
		viewHolder.tvMoneyNow.setMoney(one.getMoney());
		viewHolder.tvTitle.setText(one.getTitle());
		String text = "";
		String place = one.getPlace();
		// An empty place leaves the label blank.
		if (!AbStrUtil.isEmpty(place)) {
			// Keeps at most the first two comma-separated parts, e.g. "Guangdong,Shenzhen,Nanshan"
			// shows "Guangdong Shenzhen" and "Beijing" shows "Beijing".
			final String[] str = place.split(",");
			if (str.length > 1) {
				text = str[0] + " " + str[1];
			} else {
				text = str[0];
			}
		}
		viewHolder.tvPlace.setText(text);

		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goDetail(listTotal.get(position).getGoodsId());
			}
		});

		// With no image URLs the image slot is hidden but keeps its space in the cell.
		if (one.getImgUrl().length == 0) {
			viewHolder.img1.setVisibility(View.INVISIBLE);
		} else if (one.getImgUrl().length == 0) {
			viewHolder.img1.setVisibility(View.INVISIBLE);
		} else {
			String url = one.getImgUrl()[0];
			// The file name without its suffix serves as the cache key; a URL that gives no name
			// hides the image.
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			if (AbStrUtil.isEmpty(keyCache)) {
				viewHolder.img1.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.img1.setVisibility(View.VISIBLE);
				// Measures the view first so the downloader decodes the image at the cell's size.
				AbViewUtil.measureView(viewHolder.img1);
				down.setWidth(viewHolder.img1.getMeasuredWidth());
				down.setHeight(viewHolder.img1.getMeasuredHeight());
				down.setLoadingImage(R.drawable.b_jj_findding);
				down.setErrorImage(R.drawable.b_jj_finderror);
				down.display(viewHolder.img1, url, keyCache);
			}
		}

	}
	
	/**
	 * 图片标签与缓存key一致时，从缓存中取图显示
	 */
	protected void setImg(ImageView imageView,String cacheKey){
		// Draws the cached bitmap only if the view's tag still equals the key, so a recycled view
		// does not show another item's image.
		if(!AbStrUtil.isEmpty(cacheKey) && imageView.getTag()!=null && imageView.getTag().equals(cacheKey)){
			Bitmap bitmap=AbImageCache.getBitmapFromCache(cacheKey);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Caches the cell's child views after the first inflate so findViewById runs only once per
	 * view.
	 */
	static class ViewHolder {
		TextMoney tvMoneyNow;
		TextView  tvTitle, tvPlace;
		ImageView img1;
		LinearLayout llItem;
	}
}
