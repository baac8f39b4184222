/*
 * Parses the List field of a successful response as a JSON array of BGoodsClassDao into a
 * LinkedList and passes it to onList. That hook is empty, so callers override it to use the
 * result.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BResponse;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class BGoodsClassListListener extends AbStringHttpResponseListener {

	public void onList(LinkedList<BGoodsClassDao> goodsClasss) {
		
	}
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson=new Gson();
		// The anonymous TypeToken subclass carries the full generic type, so Gson can build
		// BGoodsClassDao elements.
		Type type = new TypeToken<LinkedList<BGoodsClassDao>>(){}.getType();
		LinkedList<BGoodsClassDao> gcds=gson.fromJson(result.List,type);
		onList(gcds);
	}

}
