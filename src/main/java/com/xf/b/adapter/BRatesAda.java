/*
 * Adapts a list of BRate reviews into rows of reviewer name, time, text, goods title, price, goods
 * image and reviewer avatar. getView reuses a ViewHolder kept in the view tag and updateUi fills
 * it, handing image URLs to updateImg and updateHead, which each create an AbImageDownloader sized
 * to the target view. updateOrder and getOrder work on lsOrder, an order list the constructor
 * creates empty.
 */
package com.xf.b.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.BMyRate;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BRate;
import com.miratra.custom.TextMoney;

import java.util.ArrayList;

public class BRatesAda extends BaseAdapter {
	private BMyRate context;
	private ArrayList<BRate> list;

	/**
	 * Created empty in the constructor; getOrder searches it.
	 */
	private ArrayList<BOrder> lsOrder;

	public BRatesAda(BMyRate context, ArrayList<BRate> ls) {
		this.context = context;
		this.list = ls;
		lsOrder = new ArrayList<BOrder>();
	}

	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	public Object getItem(int position) {
		// Unlike getCount, this needs a non-null list and a valid position.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.b_item_rate, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateUi(holder, position);
		return convertView;
	}

	private void updateUi(ViewHolder holder, int position) {
		BRate one = list.get(position);
		holder.tvUserName.setText(one.userName);
		holder.tvTime.setText(one.rateTime);
		// An empty review text shows the fixed "默认评价" instead of a blank line.
		holder.tvContent.setText(one.rateContent.length() == 0 ? "默认评价" : one.rateContent);
		
		holder.tvMoneyNow.setMoney(one.money);
		holder.tvTitle.setText(one.goodsTitle);
		//大图
		updateImg(holder, one.img);
		
		//头像
		updateHead(holder, one.imgHead);
	}

	private void updateHead(ViewHolder holder, String imgHead) {
		// No avatar URL shows the default head image and skips the download.
		if (AbStrUtil.isEmpty(imgHead)) {
			holder.imgHead.setImageResource(R.drawable.b_user_head);
			return;
		}
		try {
			String keyCache = AbFileUtil.getFileNameWithoutSuff(imgHead);
			AbImageDownloader down = new AbImageDownloader(context);
			// The target size comes from the view's current measured size; any exception here is
			// caught and printed rather than ending getView.
			down.setWidth(holder.imgHead.getMeasuredWidth());
			down.setHeight(holder.imgHead.getMeasuredHeight());
			down.display(holder.imgHead, imgHead, keyCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateOrder(ViewHolder holder, BOrder order) {
		holder.tvTitle.setText(order.title);
		holder.tvMoneyNow.setMoney(order.money);
		String imgUrl = order.imgUrl;
		// Only a non-empty order image URL replaces the photo; otherwise the photo already shown
		// stays.
		if (!AbStrUtil.isEmpty(imgUrl)) {
			updateImg(holder, imgUrl);
		}
	}

	private void updateImg(ViewHolder holder, String url) {
		if (AbStrUtil.isEmpty(url)) {
			// No URL shows the logo; otherwise the downloader shows the loading image until the
			// bitmap arrives and the error image if loading fails.
			holder.imgPhoto.setImageResource(R.drawable.b_jj_logo72);
			return;
		}
		try {
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
			AbImageDownloader down = new AbImageDownloader(context);
			down.setWidth(holder.imgPhoto.getMeasuredWidth());
			down.setHeight(holder.imgPhoto.getMeasuredHeight());
			down.setLoadingImage(R.drawable.b_jj_findding);
			down.setErrorImage(R.drawable.b_jj_finderror);
			down.display(holder.imgPhoto, url, keyCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BOrder getOrder(int orderId) {
		// Linear search by orderId returning the first match, or null when none matches or the
		// list is empty.
		int len = lsOrder.size(), i;
		for (i = 0; i < len; i++) {
			BOrder o = lsOrder.get(i);
			if (orderId == o.orderId) {
				return o;
			}
		}
		return null;
	}

	private static class ViewHolder {
		private TextView tvUserName;
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvTitle;
		private TextMoney tvMoneyNow;
		private ImageView imgPhoto;
		private ImageView imgHead;

		ViewHolder(View view) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			tvContent = (TextView) view.findViewById(R.id.tvContent);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvMoneyNow = (TextMoney) view.findViewById(R.id.tvMoneyNow);
			imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
			imgHead = (ImageView) view.findViewById(R.id.imgHead);
		}
	}
}
