/*
 * Shows SortModel rows in list order and puts a letter header on the first row of each letter. A
 * section is the char value of a row's first sort letter, and getPositionForSection scans from the
 * top for the first row with it. Headers are therefore right only when rows sharing a letter sit
 * together, as a sorted list gives. Subclasses reuse getView and read back its ViewHolder tag.
 */
package com.xf.b.activity.map.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.jujiao.R;

import java.util.List;

/**
 * A list sorted by letter. The first row of each letter shows that letter as a header.
 */
public class SortAdapter extends BaseAdapter {
	/**
	 * Kept by reference; updateListView replaces it and no copy is made.
	 */
	protected List<? extends SortModel> list;
	protected Context mContext;

	public SortAdapter(Context mContext, List<? extends SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<? extends SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		SortModel mContent = list.get(position);
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.b_item_sort, null);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.tvLetter);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.imgHead);
			// Subclasses such as BCarePersonAda read this tag after super.getView to reach the
			// head image.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 如果当前位置等于该分类首字母的位置,则认为是第一次出现
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(mContent.getName());
		return view;
	}

	protected static class ViewHolder {
		public TextView tvLetter;
		public TextView tvName;
		public ImageView imgHead;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char值
	 */
	public int getSectionForPosition(int position) {
		// Requires a non-null, non-empty sort string, since charAt(0) needs a first char.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的char值获取其第一次出现的位置, -1 when no entry has it.
	 */
	public int getPositionForSection(int section) {
		// Linear scan, so each getView costs a pass over the list. For example, in rows A, A, B,
		// B, section 'B' gives 2.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		// getView never gets -1 back, because the row it asks about has the letter itself. Only
		// other callers can see -1, for example for a side-bar letter that no row has.
		return -1;
	}
}
