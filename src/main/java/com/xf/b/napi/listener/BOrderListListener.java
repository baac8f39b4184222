/*
 * Parses the List field into a BOrderList for onOrders. It skips super.on200, so the base class's
 * on200 handling doesn't run for order lists.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BOrderList;
import com.xf.b.entity.json.BResponse;

public abstract class BOrderListListener extends AbStringHttpResponseListener {

	public abstract void onOrders(BOrderList orders);
	
	@Override
	public void on200(BResponse result) {
		Gson gson=new Gson();
		BOrderList orderList=gson.fromJson(result.List, BOrderList.class);		
		onOrders(orderList);
	}
}
