/*
 * Reports an uploaded image's address: the body with every double quote removed, so "a/b.png"
 * becomes a/b.png, goes to onImgFinish.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.xf.b.entity.json.BResponse;

public abstract class BUploadImgListener extends AbStringHttpResponseListener {

	@Override
	public void on200(BResponse result) {
		super.on200(result);
		String url = result.List.replaceAll("\"", "");
		onImgFinish(url);
	}

	public abstract void onImgFinish(String imgurl);

}
