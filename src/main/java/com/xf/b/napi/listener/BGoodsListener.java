/*
 * Parses the List field of a successful response into a BGoods and hands it to the subclass
 * through onGoods.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BResponse;

public abstract class BGoodsListener extends AbStringHttpResponseListener {
	
	public abstract void onGoods(BGoods bGoods);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		try {
			Gson gson=new Gson();
			BGoods bGoods = gson.fromJson(result.List, BGoods.class);
			onGoods(bGoods);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from onGoods, is turned into onFailure with code 400.
			onFailure(400, "json转换错误", null);
		}
		
	}

}
