/*
 * Shows a web page whose address and title come from the "url" and "title" intent extras.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.webkit.WebView;

import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;

public class BWeb extends NewBaseAct {
	private WebView web;
	private String title="";
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_web);
		web=(WebView)findViewById(R.id.web);
		String url = this.getIntent().getStringExtra("url");
		this.title = this.getIntent().getStringExtra("title");
		web.loadUrl(url);
		// Called after title is read, so the title bar shows it.
		initBar();
	}
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText(title);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
}
