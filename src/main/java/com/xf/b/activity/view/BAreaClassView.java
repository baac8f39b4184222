/*
 * Feeds the inherited two-level picker from BAreaDao instead of the goods classes and reports area
 * ids. The "全部" row is removed in the constructor, so the index the grid passes maps straight into
 * listArea.
 */
package com.xf.b.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import com.xf.b.dao.BAreaDao;
import com.xf.b.entity.json.BArea;

import java.util.ArrayList;

/**
 * 选择区域: the same two-level picker fed by the areas in BAreaDao, without a "全部" entry.
 */
public class BAreaClassView extends BGoodsClassView {
	private OnItemChoice onAreaChoice;

	public BAreaClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The super constructor already filled the right side for the first entry with "全部" added;
		// this call rebuilds it without that row.
		hideTotalChoice();
	}

	@Override
	protected ArrayList<String> getNames1() {
		return BAreaDao.getInstance(getContext()).getClass1();
	}

	@Override
	protected ArrayList<String> getNames2(String name1) {
		return BAreaDao.getInstance(getContext()).getBArea(name1);
	}

	@Override
	protected void choice(String name1, int index) {
		BArea one = BAreaDao.getInstance(getContext()).findClass1ByName(name1);
		BArea two = one.listArea.get(index);
		// The listener is this class's own field, set by its own setOnitemChoice, and stays null
		// until that is called.
		onAreaChoice.onChoice(one.areaId, name1, two.areaId, two.areaName);
	}

	public void setOnitemChoice(OnItemChoice onItemChoice) {
		this.onAreaChoice = onItemChoice;
	}

	public interface OnItemChoice {
		void onChoice(int c2, String c2Name, int c3, String c3Name);
	}
}
