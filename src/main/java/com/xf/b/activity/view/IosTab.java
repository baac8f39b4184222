/*
 * A three-tab segmented control whose tabs have indices 0, 1 and 2; a tap stores the index,
 * restyles the tabs and calls the IosTabSelectListener. The IosTabColor theme picks the selected
 * tab's background, the container background, the divider colour and the text colour of unselected
 * tabs. setTabColor and setIndex with an update restyle at the stored index.
 */
package com.xf.b.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.jujiao.R;

import java.util.ArrayList;

public class IosTab extends LinearLayout implements View.OnClickListener {
	private LinearLayout llTab;
	private TextView tvHour, tvDay, tvMonth;
	private ArrayList<TextView> listTv;
	private TextView tvD1, tvD2;
	private ArrayList<TextView> listD;

	private Context context;
	private IosTabSelectListener listener;
	private IosTabColor tabColor = IosTabColor.KM;
	/**
	 * -1 means no tab is selected; updateTv then gives every tab the unselected style.
	 */
	private int index = -1;

	/**
	 * Each array is indexed by tab position: left, middle, right.
	 */
	int[] blueIdp = { R.drawable.b_tag_sport_km_left_p,
			R.drawable.b_tag_sport_km_middle_p, R.drawable.b_tag_sport_km_right_p };
	int[] orgIdp = { R.drawable.b_tag_sport_kcal_left_p,
			R.drawable.b_tag_sport_kcal_middle_p, R.drawable.b_tag_sport_kcal_right_p };
	int[] greenIdp = { R.drawable.b_tag_sport_speed_left_p,
			R.drawable.b_tag_sport_speed_middle_p, R.drawable.b_tag_sport_speed_right_p };
	int[] pinkIdp = { R.drawable.b_tag_sport_time_left_p,
			R.drawable.b_tag_sport_time_middle_p, R.drawable.b_tag_sport_time_right_p };

	/**
	 * The one unselected set, used whatever the theme.
	 */
	int[] blueIdn = { R.drawable.b_tag_sport_km_left_n,
			R.drawable.b_tag_sport_km_middle_n, R.drawable.b_tag_sport_km_right_n };

	/**
	 * Ordered KM, KCAL, TIME, SPEED, the same order updateTv uses.
	 */
	int[] colorId = { R.color.b_title_bg_km, R.color.b_title_bg_kcal,
			R.color.b_title_bg_time, R.color.b_title_bg_speed};

	public IosTab(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IosTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.yyy_custom_iostab, this);

		llTab = (LinearLayout) view.findViewById(R.id.llTab);
		
		listD = new ArrayList<TextView>();
		tvD1 = (TextView) view.findViewById(R.id.tvD1);
		tvD2 = (TextView) view.findViewById(R.id.tvD2);
		listD.add(tvD1);
		listD.add(tvD2);

		tvHour = (TextView) view.findViewById(R.id.tvHour);
		tvDay = (TextView) view.findViewById(R.id.tvDay);
		tvMonth = (TextView) view.findViewById(R.id.tvMonth);
		tvHour.setOnClickListener(this);
		tvDay.setOnClickListener(this);
		tvMonth.setOnClickListener(this);

		listTv = new ArrayList<TextView>();
		listTv.add(tvHour);
		listTv.add(tvDay);
		listTv.add(tvMonth);

		// The field is still null here, so a listener must be set before the first tap, since
		// onClick calls it without a null check.
		setOnTabtListener(listener);
	}

	public IosTabSelectListener geTabtListener() {
		return listener;
	}

	public void setOnTabtListener(IosTabSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == tvHour) {
			index = 0;
			updateTv(0);
			listener.onSelected(0);
		} else if (v == tvDay) {
			index = 1;
			updateTv(1);
			listener.onSelected(1);
		} else if (v == tvMonth) {
			index = 2;
			updateTv(2);
			listener.onSelected(2);
		}
	}

	/**
	 * Example: theme KCAL and i 1: the middle tab gets white text and orgIdp[1], the container and
	 * dividers take the kcal colours, and the other two tabs get kcal-coloured text over blueIdn.
	 */
	private void updateTv(int i) {
		for (int j = 0; j < listTv.size(); j++) {
			TextView tv = listTv.get(j);
			if (j == i) {
				tv.setTextColor(Color.WHITE);

				// The dividers are recoloured only when a tab is selected, so with index -1 they
				// keep their layout colour.
				if (tabColor == IosTabColor.KM) {
					tv.setBackgroundResource(blueIdp[i]);
					llTab.setBackgroundResource(R.drawable.b_bg_tag_sport_km);
					updateD(colorId[0]);
				} else if (tabColor == IosTabColor.KCAL) {
					tv.setBackgroundResource(orgIdp[i]);
					llTab.setBackgroundResource(R.drawable.b_bg_tag_sport_kcal);
					updateD(colorId[1]);
				} else if (tabColor == IosTabColor.TIME) {
					tv.setBackgroundResource(pinkIdp[i]);
					llTab.setBackgroundResource(R.drawable.b_bg_tag_sport_time);
					updateD(colorId[2]);
				} else if (tabColor == IosTabColor.SPEED) {
					tv.setBackgroundResource(greenIdp[i]);
					llTab.setBackgroundResource(R.drawable.b_bg_tag_sport_speed);
					updateD(colorId[3]);
				}
			} else {

				if (tabColor == IosTabColor.KM) {// km
					tv.setTextColor(getResources().getColor(colorId[0]));
				} else if (tabColor == IosTabColor.KCAL) {// kcal
					tv.setTextColor(getResources().getColor(colorId[1]));
				} else if (tabColor == IosTabColor.TIME) {// time
					tv.setTextColor(getResources().getColor(colorId[2]));
				} else if (tabColor == IosTabColor.SPEED) {// speed
					tv.setTextColor(getResources().getColor(colorId[3]));
				}
				tv.setBackgroundResource(blueIdn[j]);
			}
		}
	}

	/**
	 * Gives both dividers the theme colour.
	 */
	private void updateD(int id) {
		for (int i = 0; i < listD.size(); i++) {
			listD.get(i).setBackgroundColor(context.getResources().getColor(id));
		}
	}

	public IosTabColor getTabColor() {
		return tabColor;
	}

	public void setTabColor(IosTabColor tabColor) {
		this.tabColor = tabColor;
		// Restyles at once with the stored index, which may be -1.
		updateTv(index);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Stores the index without restyling; the tabs change on the next setTabColor or tap.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setIndex(int index, boolean isUpdate) {
		this.index = index;
		if (isUpdate) {
			updateTv(index);
		}
	}

}
