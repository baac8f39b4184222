/*
 * Parses the List field of a successful response into a BCityList and delivers it to the subclass
 * through the abstract onCities callback.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BCityList;
import com.xf.b.entity.json.BResponse;

public abstract class BCityListener extends AbStringHttpResponseListener {
	public abstract void onCities(BCityList cityList);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);		
		Gson gson=new Gson();
		BCityList cityList=gson.fromJson(result.List, BCityList.class);		
		onCities(cityList);
	}
}
