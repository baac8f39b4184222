/*
 * Adapts a list of BQuan circles into rows with name, goods count, follower count, up to three
 * goods images and a follow toggle. getView reuses a tagged ViewHolder, initOneQuan fills text and
 * images, and initClick wires the row tap to BGoodsListAct and the follow button to the network
 * calls. listCareQuan holds the circles the user follows: isCare reads it to pick the button icon,
 * and the success callbacks of doCareQuan and doCancelCareQuan add to or remove from it so later
 * binds show the new state. setData swaps both lists and refreshes.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.sk.jujiao.R;
import com.xf.b.activity.BGoodsListAct;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BQuanList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;

import java.util.ArrayList;

public class BQuanAda extends ArrayAdapter{
	private ArrayList<BQuanList.BQuan> listTotal = new ArrayList<BQuanList.BQuan>();
	private BaseActivity context;
	private AbImageDownloader down = null;// 下载图片
	
	/**
	 * Stored by reference, so follow changes made here also change the list the caller passed in.
	 */
	ArrayList<BQuanList.BQuan> listCareQuan = new ArrayList<BQuanList.BQuan>();

	public BQuanAda(ArrayList<BQuanList.BQuan> listTotal, BaseActivity context, ArrayList<BQuanList.BQuan> listCareQuan) {
		down = new AbImageDownloader(context);
		
		this.listTotal=listTotal;
		this.context = context;
		this.listCareQuan = listCareQuan;
	}
	

	/**
	 * 返回列表项总条数
	 */
	@Override
	public int getCount() {
		return listTotal == null ? 0 : listTotal.size();
	}

	/**
	 * 返回列表项视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.b_item_carequan, null);
			// 创建一个ViewHolder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tvGoodsNum);
			viewHolder.tvCareNum = (TextView) convertView.findViewById(R.id.tvCareNum);
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			viewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			viewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			viewHolder.btnCare = (ImageButton) convertView.findViewById(R.id.btnCare);
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
			
			// 为view设置标签
			convertView.setTag(viewHolder);
		}
		// 取出ViewHolder
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Both run on every bind because a recycled row still carries the previous position's
		// listeners and icon.
		initOneQuan(viewHolder, position);
		initClick(viewHolder, position);
		return convertView;
	}
	
	/**
	 * 初始化点击
	 * @param viewHolder
	 * @param position
	 */
	private void initClick(final ViewHolder viewHolder, final int position) {
		
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goGoodsList(listTotal.get(position));
			}
		});
		
		// With no logged-in user the follow button is hidden and gets no new listener.
		if (App.bUser==null) {
			viewHolder.btnCare.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.btnCare.setVisibility(View.VISIBLE);
			if (isCare(listTotal.get(position))) {
				viewHolder.btnCare.setImageResource(R.drawable.b_jj_care_p);
			}else{
				viewHolder.btnCare.setImageResource(R.drawable.b_jj_care_n);
			}
			viewHolder.btnCare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The follow action runs only when showLogin() returns false; the state is
					// rechecked at click time, so a tap after a successful follow sends a cancel.
					if (!context.showLogin()) {
						//未关注则关注，已关注则取关
						if (!isCare(listTotal.get(position))) {
							doCareQuan(viewHolder.btnCare, listTotal.get(position));
						}else{
							doCancelCareQuan(viewHolder.btnCare, listTotal.get(position));
						}
					}
				}
			});
		}
	}


	protected void doCancelCareQuan(final ImageButton btnCare,
			final BQuanList.BQuan bQuan) {
		context.napi.cancelCareQuan(App.bUser.getUid(), bQuan.quanId, new AbStringHttpResponseListener() {
			@Override
			public void on200(BResponse result) {
				// The icon and the local list change only on a 200 response, so a failed request
				// leaves the button as it was.
				super.on200(result);
				btnCare.setImageResource(R.drawable.b_jj_care_n);
				int len = listCareQuan.size();
				// Removes only the first entry whose quanId matches, then stops, which also keeps
				// the loop from reading past the shortened list.
				for (int i = 0; i < len; i++) {
					if (listCareQuan.get(i).quanId==bQuan.quanId) {
						listCareQuan.remove(i);
						break;
					}
				}
			}
		});
	}


	protected void doCareQuan(final ImageButton btnCare, final BQuanList.BQuan bQuan) {
		context.napi.careQuan(App.bUser.getUid(), bQuan.quanId, new AbStringHttpResponseListener() {
			@Override
			public void on200(BResponse result) {
				super.on200(result);
				btnCare.setImageResource(R.drawable.b_jj_care_p);
				// Adds without a duplicate check; isCare needs only one match, and a cancel
				// removes one entry.
				listCareQuan.add(bQuan);
			}
		});
	}


	/**
	 * Linear scan comparing quanId with ==, so a match is by id rather than by object; e.g.
	 * followed ids [4, 9] and a circle with id 9 give true.
	 */
	private boolean isCare(BQuanList.BQuan bQuan) {
		boolean result = false;
		int len = listCareQuan.size();
		for (int i = 0; i < len; i++) {
			if (listCareQuan.get(i).quanId==bQuan.quanId) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 跳转到商品列表
	 * @param bQuan
	 */
	protected void goGoodsList(BQuanList.BQuan bQuan) {
		Intent it = new Intent(context, BGoodsListAct.class);
		it.putExtra("bQuan", bQuan);
		it.putExtra("type", BGoodsListAct.TYPE_QUAN);
		// Starts the list screen for a result with request code 100, passing the whole circle
		// under "bQuan" and TYPE_QUAN as "type".
		context.startActivityForResult(it, 100);
	}


	/**
	 * 初始化每一项
	 * @param viewHolder
	 * @param position
	 */
	private void initOneQuan(final ViewHolder viewHolder, final int position) {
		BQuanList.BQuan one = listTotal.get(position);
		viewHolder.tvName.setText(one.quanName);
		// Counts get fixed text prefixes, e.g. goodsNum 12 shows "宝贝12".
		viewHolder.tvGoodsNum.setText("宝贝"+one.goodsNum);
		viewHolder.tvCareNum.setText("关注"+one.careNum);
		
		//初始化图
		ArrayList<ImageView> imgs = new ArrayList<ImageView>();
		imgs.add(viewHolder.img1);
		imgs.add(viewHolder.img2);
		imgs.add(viewHolder.img3);
		int j = 0;
		// All three images are hidden first so a recycled row does not keep images from an earlier
		// circle when this one has fewer URLs.
		for (j = 0; j < imgs.size(); j++) {
			imgs.get(j).setVisibility(View.INVISIBLE);
		}
		
		String[] urls = one.goodsImgUrls;
		if(urls==null || urls.length==0)
			return;
		//对ImageDownLoader进行相应的设置
		AbImageDownloader down = new AbImageDownloader(context);
		// A fresh downloader per row, sized by measuring img1, and that size is used for all three
		// images.
		down.setType(1);
		AbViewUtil.measureView(viewHolder.img1);
		down.setWidth(viewHolder.img1.getMeasuredWidth());
		down.setHeight(viewHolder.img1.getMeasuredHeight());
		down.setLoadingImage(R.drawable.b_jj_findding);
		down.setErrorImage(R.drawable.b_jj_finderror);
		
		// Caps the count at the three slots: 5 URLs fill img1 to img3, while 2 URLs fill img1 and
		// img2 and leave img3 hidden.
		int len = urls.length<=3?urls.length:3;
		for (int i = 0; i < len; i++) {
			ImageView img = imgs.get(i);
			String url = urls[i];
			initGoodsImg(down, img, url);
		}
		
	}
	
	private void initGoodsImg(AbImageDownloader down, ImageView img, String url) {
		// The view is made visible before the key check; a download starts only when the cache key
		// is non-empty.
		img.setVisibility(View.VISIBLE);
		String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
		if(AbStrUtil.isEmpty(keyCache)){
		}else{
			//图片异步下载
			down.display(img, url, keyCache);
		}
	}


	/**
	 * 组件集合
	 * 
	 */
	static class ViewHolder {
		public ImageButton btnCare;
		public LinearLayout llItem;
		public TextView tvName;
		public TextView tvGoodsNum;
		public TextView tvCareNum;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	protected void goDetail(int gid) {
	}


	/**
	 * Replaces both lists, so follow icons are recomputed from the new followed list on the next
	 * bind.
	 */
	public void setData(ArrayList<BQuanList.BQuan> newListTotal, ArrayList<BQuanList.BQuan> newListCareQuan) {
		listTotal=newListTotal;
		listCareQuan=newListCareQuan;
		notifyDataSetChanged();
	}
}
