/*
 * Lets the user choose one of three picture-quality rows and stores the choice as the int
 * "picMode" in abSharedPreferences. initWidget loads the stored value and marks its row, and each
 * row click updates the mark and saves at once.
 */
package com.xf.b.activity;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;

public class BPicMode extends NewBaseAct {
	private RelativeLayout rlMale, rlFaMale, rlFaMale2;
	private ImageView imgRightF, imgRightM, imgRightM2;

	/**
	 * 0, 1 or 2 as set by widgetClick; -1 when nothing has been saved yet.
	 */
	private int picMode;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("图片质量");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_picmode);

		rlMale = (RelativeLayout) findViewById(R.id.rlMale);
		rlFaMale = (RelativeLayout) findViewById(R.id.rlFaMale);
		rlFaMale2 = (RelativeLayout) findViewById(R.id.rlFaMale2);
		rlMale.setOnClickListener(this);
		rlFaMale.setOnClickListener(this);
		rlFaMale2.setOnClickListener(this);
		imgRightF = (ImageView) findViewById(R.id.imgRightF);
		imgRightM = (ImageView) findViewById(R.id.imgRightM);
		imgRightM2 = (ImageView) findViewById(R.id.imgRightM2);

		picMode = abSharedPreferences.getInt("picMode", -1);

		updateUi();
	}

	private void updateUi() {
		// The default branch covers 0, -1 and any other value, so with no saved preference the
		// first row is marked.
		switch (picMode) {
		case 1:
			imgRightF.setVisibility(View.INVISIBLE);
			imgRightM.setVisibility(View.VISIBLE);
			imgRightM2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			imgRightF.setVisibility(View.INVISIBLE);
			imgRightM.setVisibility(View.INVISIBLE);
			imgRightM2.setVisibility(View.VISIBLE);
			break;

		default:
			imgRightF.setVisibility(View.VISIBLE);
			imgRightM.setVisibility(View.INVISIBLE);
			imgRightM2.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Each click sets the value, refreshes the marks and saves straight away, with no confirm
		// step.
		if (v == rlMale) {
			picMode = 0;
			updateUi();
			save();
		} else if (v == rlFaMale) {
			picMode = 1;
			updateUi();
			save();
		} else if (v == rlFaMale2) {
			picMode = 2;
			updateUi();
			save();
		}

	}

	private void save() {
		SharedPreferences.Editor editor = abSharedPreferences.edit().putInt("picMode", picMode);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
