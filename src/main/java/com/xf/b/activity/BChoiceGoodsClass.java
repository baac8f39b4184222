/*
 * Lets the user pick a goods category from a BGoodsClassView with its total choice and top bar
 * hidden. Both class levels' ids and names go into one BGoods extra, which is returned with
 * RESULT_INPUT, closing the screen.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.sk.jujiao.R;
import com.xf.b.activity.view.BGoodsClassView;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BGoods;
import com.miratra.utils.L;

/**
 * 选择宝贝分类
 */
public class BChoiceGoodsClass extends NewBaseAct implements BGoodsClassView.OnItemChoice {
	public static final int RESULT_INPUT = 10;
	private BGoodsClassView bChoice;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText("选择宝贝分类");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_choicegoods);
		bChoice = (BGoodsClassView) findViewById(R.id.bChoice);
		bChoice.hideTotalChoice();
		bChoice.getRlTop().setVisibility(View.GONE);
		bChoice.setOnitemChoice(this);
	}

	@Override
	public void onChoice(int c1, String c1Name, int c2, String c2Name) {
		L.d("选择:");
		L.d("c1:" + c1 + ",c1Name:" + c1Name + ",c2:" + c2 + ",c2Name:" + c2Name);
		Intent data = new Intent();
		// The returned BGoods is built fresh, so only its two class ids and names are set from the
		// choice.
		BGoods b = new BGoods();
		b.setClass1Id(c1);
		b.setClass1Name(c1Name);
		b.setClass2Id(c2);
		b.setClass2Name(c2Name);
		data.putExtra("BGoods", b);
		setResult(RESULT_INPUT, data);
		this.finish();
	}

}
