package com.xf.b.adapter;

import android.content.Context;

import com.xf.b.activity.BCityAct;
import com.xf.b.activity.map.city.SortAdapter;

import java.util.List;

/**
 * 城市列表: the cities sorted by letter, a header on the first city of each letter.
 */
public class BCityAda extends SortAdapter {

	public BCityAda(Context mContext, List<BCityAct.CItySort> list) {
		super(mContext, list);
	}
}
