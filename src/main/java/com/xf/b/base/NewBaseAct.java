/*
 * Concrete BaseActivity with no widgets or click handling; it only restyles the inherited title
 * bar.
 */
package com.xf.b.base;

import android.view.View;

import com.sk.jujiao.R;

public class NewBaseAct extends BaseActivity {

	@Override
	public void initWidget() {

	}

	@Override
	public void widgetClick(View v) {

	}

	@Override
	public void initBar() {
		super.initBar();
		// These run after super.initBar, so they override the base logo, click behaviour and white
		// background.
		mAbTitleBar.setLogo(R.drawable.b_title_whilte_n);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.isTitleClickDefualt(false, false);
		mAbTitleBar.isBackWhite(true);
		mAbTitleBar.setBackgroundColor(getResources().getColor(
				R.color.b_title_bg_defualt));
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);

	}


}
