/*
 * Shows an array of keyword strings as one-line rows, putting the string at each position into a
 * fresh row's tvKeyword view; a null array gives zero rows.
 */
package com.xf.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.jujiao.R;

/**
 * 地图关键字列表
 */
public class BMapKeywordsAda extends BaseAdapter {

	private Context context;
	private String[] hisArrays;

	public BMapKeywordsAda(Context context, String[] hisArrays) {
		this.context = context;
		this.hisArrays = hisArrays;
	}

	@Override
	public int getCount() {
		return hisArrays == null ? 0 : hisArrays.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new row; attachToRoot false takes
		// layout params from parent without adding the row to it.
		View view = LayoutInflater.from(context).inflate(R.layout.b_item_map_keywords, parent,false);

		TextView tvKeyword = ((TextView) view.findViewById(R.id.tvKeyword));
		tvKeyword.setText(hisArrays[position]);
		return view;
	}
}
