/*
 * Parses the List field of a successful response into a BQuanList and delivers it to the subclass
 * through the abstract onQuanList callback.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BQuanList;
import com.xf.b.entity.json.BResponse;

public abstract class BQuanLisenter extends AbStringHttpResponseListener{

	public abstract void onQuanList(BQuanList quanList);

	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson = new Gson();
		BQuanList l = gson.fromJson(result.List, BQuanList.class);		
		onQuanList(l);
	}

	

}
