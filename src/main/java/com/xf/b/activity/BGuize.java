package com.xf.b.activity;

import com.xf.b.global.App;

/**
 * 交易规则: the server's rules page, shown the way BAbout shows the service agreement.
 */
public class BGuize extends BWeb {
	@Override
	public void initWidget() {
		getIntent().putExtra("title", "交易规则");
		getIntent().putExtra("url", App.BASEURL + "/WebService/page/rules");
		super.initWidget();
	}
}
