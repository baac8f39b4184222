/*
 * Lets the user pick an area from a BAreaClassView with its top bar hidden. The chosen second- and
 * third-level ids and names are wrapped as BArea extras BArea2 and BArea3 and returned with
 * RESULT_INPUT, closing the screen.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.sk.jujiao.R;
import com.xf.b.activity.view.BAreaClassView;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BArea;
import com.miratra.utils.L;

/**
 * 选择区域
 */
public class BChoiceArea extends NewBaseAct implements BAreaClassView.OnItemChoice {
	public static final int RESULT_INPUT = 10;
	private BAreaClassView bChoice;

	private int position = -1;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择区域");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		Intent it = getIntent();
		// Is -1 when the caller sends no position, and then the preselection through setMainClick
		// is skipped.
		position = it.getIntExtra("position", -1);
		setAbContentView(R.layout.b_act_choicearea);
		bChoice = (BAreaClassView) findViewById(R.id.bChoice);
		bChoice.getRlTop().setVisibility(View.GONE);
		bChoice.setOnitemChoice(this);
		if (position != -1)
			bChoice.setMainClick(position);
	}

	@Override
	public void onChoice(int c2, String c2Name, int c3, String c3Name) {
		L.d("选择:");
		L.d("c2:" + c2 + ",c2Name:" + c2Name + ",c3:" + c3 + ",c3Name:" + c3Name);
		Intent data = new Intent();
		BArea b2 = new BArea();
		b2.areaId = c2;
		b2.areaName = c2Name;
		data.putExtra("BArea2", b2);
		BArea b3 = new BArea();
		b3.areaId = c3;
		b3.areaName = c3Name;
		data.putExtra("BArea3", b3);
		setResult(RESULT_INPUT, data);
		this.finish();
	}

}
