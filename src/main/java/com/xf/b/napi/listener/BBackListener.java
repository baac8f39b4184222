/*
 * Parses the List field of a successful response into a BBack and hands it to the subclass through
 * onBack.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BBack;
import com.xf.b.entity.json.BResponse;

public abstract class BBackListener extends AbStringHttpResponseListener {
	
	public abstract void onBack(BBack bback);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);		
		try {
			Gson gson=new Gson();
			BBack bBack=gson.fromJson(result.List, BBack.class);	
			onBack(bBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
