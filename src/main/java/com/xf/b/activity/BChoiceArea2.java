/*
 * Shows the sub-areas of the BArea passed in the barea extra as a plain list. Tapping one returns
 * the parent as BArea2 and the tapped child as BArea3 with RESULT_INPUT, then closes the screen.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BArea;

import java.util.ArrayList;

/**
 * 选择下级区域
 */
public class BChoiceArea2 extends NewBaseAct implements OnItemClickListener {
	public static final int RESULT_INPUT = 10;

	private BArea area;

	private ArrayList<BArea> list;

	private ListView classify_morelist;
	private BAreaAda2 ada;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_city2);
		classify_morelist = (ListView) findViewById(R.id.classify_morelist);
		classify_morelist.setOnItemClickListener(this);
		ada = new BAreaAda2();
		// The caller must supply a barea extra. A null listArea is replaced by an empty list, so
		// the adapter then shows zero rows.
		area = (BArea) getIntent().getExtras().get("barea");
		list = area.listArea;
		if (list == null)
			list = new ArrayList<BArea>();
		classify_morelist.setAdapter(ada);
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择区域");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		BArea one = list.get(position);
		Intent data = new Intent();
		data.putExtra("BArea2", area);
		data.putExtra("BArea3", one);
		setResult(RESULT_INPUT, data);
		this.finish();
	}

	/**
	 * Reads the activity's list directly. getItem returns null and getItemId returns 0, so
	 * onItemClick takes the row from list by position.
	 */
	class BAreaAda2 extends BaseAdapter {
		/**
		 * A single holder field overwritten on each getView call; it only lives long enough to
		 * fill the row being returned.
		 */
		Holder hold;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row already carries its Holder as a tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {
				view = View.inflate(BChoiceArea2.this, R.layout.b_item_classify_morelist, null);
				hold = new Holder(view);
				view.setTag(hold);
			} else {
				hold = (Holder) view.getTag();
			}
			hold.txt.setText(list.get(position).areaName);
			hold.txt.setTextColor(Color.BLACK);
			return view;
		}
	}

	private static class Holder {
		TextView txt;

		public Holder(View view) {
			txt = (TextView) view.findViewById(R.id.moreitem_txt);
		}
	}
}
