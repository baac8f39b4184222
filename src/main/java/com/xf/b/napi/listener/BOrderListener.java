/*
 * Parses the List field of a successful response into a single BOrder and delivers it to the
 * subclass through the abstract onOrder callback.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BOrder;
import com.xf.b.entity.json.BResponse;

public abstract class BOrderListener extends AbStringHttpResponseListener {

	public abstract void onOrder(BOrder orer);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson=new Gson();
		BOrder order=gson.fromJson(result.List, BOrder.class);
		onOrder(order);
	}
}
