/*
 * Full-screen image viewer: it reads an array of URLs from the intent and adds one zoomable
 * PhotoView page per URL to a sliding view. Each page loads its image through a shared
 * AbImageDownloader, and a tap on any page closes the viewer.
 */
package com.xf.b.activity;

import android.view.View;

import com.ab.bitmap.AbImageDownloader;
import com.ab.view.sliding.AbSlidingPlayView;
import com.ab.view.sliding.AbSlidingPlayView.AbOnItemClickListener;
import com.nl.quickviewpage.photoview.PhotoView;
import com.sk.jujiao.R;
import com.xf.b.base.BaseActivity;

public class BImgDetail extends BaseActivity implements AbOnItemClickListener {

	private AbSlidingPlayView mSlidingPlayView = null;
	private String[] urls;
	private int position;

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.GONE);
	}
	
	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_imgdetail);
		mSlidingPlayView = (AbSlidingPlayView) this
				.findViewById(R.id.mAbSlidingPlayView);
		initImg();
	}

	@Override
	public void widgetClick(View v) {

	}

	private void initImg() {
		urls = (String[]) getIntent().getExtras().get("urls");
		position = getIntent().getIntExtra("position", 0);
		AbImageDownloader down = new AbImageDownloader(this);
		down.setType(1);
		down.setLoadingImage(R.drawable.b_jj_findding);
		down.setErrorImage(R.drawable.b_jj_finderror);
		down.setWidth(2048);
		down.setHeight(2048);
		// At most eight pages, indices 0 to 7, are built, and fewer when the array is shorter;
		// with 10 URLs only the first 8 appear.
		for (int i = 0; i <= 7 && i < urls.length; i++) {
			View mPlayView = mInflater.inflate(
					R.layout.play_view_item_img, null);
			PhotoView mPlayImage = (PhotoView) mPlayView
					.findViewById(R.id.imageView);
			// Each page gets its own tag, "img0" to "img7", for its download.
			down.display(mPlayImage, urls[i], "img" + i);
			mSlidingPlayView.addView(mPlayView);
		}
		mSlidingPlayView.setNaviVisiable(false);
		mSlidingPlayView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(int position) {
		finish();
	}
}
