/*
 * Parses the List field of a successful response into a BBrandList and passes it to onBrandList.
 * That hook does nothing unless a subclass overrides it.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BBrandList;
import com.xf.b.entity.json.BResponse;

public class BBrandLisenter extends AbStringHttpResponseListener {
	
	public void onBrandList(BBrandList brandList){
		
	}
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson=new Gson();
		BBrandList brandList=gson.fromJson(result.List, BBrandList.class);
		onBrandList(brandList);
	}
}
