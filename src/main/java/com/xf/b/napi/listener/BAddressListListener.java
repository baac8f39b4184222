/*
 * Turns the List field of a successful response into a BaddressList, using a Gson set to version
 * 1.0, and hands it to the subclass through onAdds.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BaddressList;

public abstract class BAddressListListener extends AbStringHttpResponseListener {

	public abstract void onAdds(BaddressList adds);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		try {			
			GsonBuilder gsonb = new GsonBuilder().setVersion(1.0);
			Gson gson = gsonb.create();
			BaddressList adds = gson.fromJson(result.List, BaddressList.class);
			onAdds(adds);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			// Malformed JSON is reported through onFailure with code 400, and onAdds isn't called.
			onFailure(400, "地址解析错误", null);
		}
	}
}
