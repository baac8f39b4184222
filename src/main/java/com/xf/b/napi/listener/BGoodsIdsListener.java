/*
 * Parses the List field of a successful response into a BGoodsIds for onGoodsIds. The constructor
 * passes its time value on to the base listener.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BGoodsIds;
import com.xf.b.entity.json.BResponse;

public abstract class BGoodsIdsListener extends AbStringHttpResponseListener {
	public BGoodsIdsListener(long arivedTme){
		super(arivedTme);
	}
	public abstract void onGoodsIds(BGoodsIds goodsIds);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		try {
			Gson gson=new Gson();
			BGoodsIds bgoodsIds=gson.fromJson(result.List, BGoodsIds.class);			
			onGoodsIds(bgoodsIds);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during conversion or the callback is reported through onFailure with
			// code 400.
			onFailure(400, "json转换错误", null);
		}
		
	}
}
