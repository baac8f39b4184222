/*
 * Parses the List field of a successful response into a BCarePersons and delivers it to the
 * subclass through the abstract onCare callback.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BResponse;

public abstract class BCareListener extends AbStringHttpResponseListener {
	
	public abstract void onCare(BCarePersons carePersons);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson=new Gson();
		BCarePersons carePersons=gson.fromJson(result.List, BCarePersons.class);
		this.onCare(carePersons);
	}
}
