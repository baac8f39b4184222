/*
 * Parses the List field of a successful response into a BMsgList and hands it to the subclass
 * through onMsgList.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BMsgList;
import com.xf.b.entity.json.BResponse;

public abstract class BBmsgListListener extends AbStringHttpResponseListener {
	
	public abstract void onMsgList(BMsgList msgList);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		try {
			Gson gson=new Gson();
			BMsgList bmsgList=gson.fromJson(result.List, BMsgList.class);			
			onMsgList(bmsgList);
		} catch (Exception e) {
			// onMsgList is still called on failure, with null, so implementations must accept a
			// null list.
			e.printStackTrace();
			onMsgList(null);
		}
	}

}
