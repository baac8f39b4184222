/*
 * Parses the List field of a successful response into a BRate and hands it to the subclass through
 * onRate.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;

public abstract class BOneRateListener extends AbStringHttpResponseListener {

	public abstract void onRate(BRate bRate);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		try {
			BRate bRate=null;
			Gson gson=new Gson();
			bRate=gson.fromJson(result.List, BRate.class);
			onRate(bRate);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from onRate, is turned into onFailure with code 400.
			onFailure(400, "json转换错误", null);
		}
	}
}
