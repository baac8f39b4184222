/*
 * Parses the List field into a BGoodsList for onGoodsList. Unlike most of these listeners, it
 * doesn't call super.on200, so the base class's on200 handling is skipped.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.entity.json.BResponse;

public abstract class BGoodsListListener extends AbStringHttpResponseListener {

	public abstract void onGoodsList(BGoodsList gList);
	
	@Override
	public void on200(BResponse result) {
		Gson gson=new Gson();
		BGoodsList gList = gson.fromJson(result.List, BGoodsList.class);
		onGoodsList(gList);
	}
}
