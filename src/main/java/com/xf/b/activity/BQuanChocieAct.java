/*
 * Shows the b_act_quanzi screen with four rows labelled by their ids as city, district, street and
 * circle. It registers the activity as the click listener for each row. widgetClick hands every
 * click to the base class without handling any row here, so any response to a row tap comes from
 * NewBaseAct.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;

public class BQuanChocieAct extends NewBaseAct{
	
	private RelativeLayout rlCity,rlQu,rlJie,rlQuan;

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_quanzi);
		
		rlCity = (RelativeLayout) findViewById(R.id.rlCity);
		rlQu = (RelativeLayout) findViewById(R.id.rlQu);
		rlJie = (RelativeLayout) findViewById(R.id.rlJie);
		rlQuan = (RelativeLayout) findViewById(R.id.rlQuan);
		
		rlCity.setOnClickListener(this);
		rlQu.setOnClickListener(this);
		rlJie.setOnClickListener(this);
		rlQuan.setOnClickListener(this);
	}
	
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择圈子");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
	public void widgetClick(View view) {
		// Clicks on the four rows reach this method and are only passed up to the base class.
		super.widgetClick(view);
	}
	

}
