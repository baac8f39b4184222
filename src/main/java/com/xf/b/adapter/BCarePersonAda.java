/*
 * Adds a head picture to each row of the letter-sorted list. SortAdapter builds the row and its
 * header, then this fills the ImageView from the row's HeadSort headUrl. Every list item must be a
 * HeadSort, because getView casts it.
 */
package com.xf.b.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.BCarePersonListAct;
import com.xf.b.activity.map.city.SortAdapter;

import java.util.List;

/**
 * 关注的好友: the letter-sorted list with each person's head.
 */
public class BCarePersonAda extends SortAdapter {

	public BCarePersonAda(Context mContext, List<BCarePersonListAct.HeadSort> list) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = super.getView(position, view, parent);
		// The holder comes from the tag that super.getView set, so new and recycled rows are both
		// handled.
		ImageView imgHead = ((ViewHolder) view.getTag()).imgHead;
		imgHead.setVisibility(View.VISIBLE);
		String url = ((BCarePersonListAct.HeadSort) list.get(position)).one.headUrl;
		// An empty or missing URL shows the built-in head picture instead of loading one.
		if (AbStrUtil.isEmpty(url)) {
			imgHead.setImageResource(R.drawable.b_user_head);
		} else {
			AbImageDownloader down = new AbImageDownloader(mContext);
			down.setType(1);
			AbViewUtil.measureView(imgHead);
			// The downloader gets the ImageView's measured size, found by measureView just above.
			down.setWidth(imgHead.getMeasuredWidth());
			down.setHeight(imgHead.getMeasuredHeight());
			down.setLoadingImage(R.drawable.b_user_head);
			down.setErrorImage(R.drawable.b_user_head);
			down.display(imgHead, url, AbFileUtil.getFileNameWithoutSuff(url));
		}
		return view;
	}
}
