package com.xf.b.activity;

import com.xf.b.global.App;

/**
 * 帮助: the server's 帮助 page, shown the way BAbout shows the service agreement.
 */
public class BHelp extends BWeb {
	@Override
	public void initWidget() {
		getIntent().putExtra("title", "帮助");
		getIntent().putExtra("url", App.BASEURL + "/WebService/page/help");
		super.initWidget();
	}
}
