/*
 * Parses the List field of a successful response as a JSON array of BArea into a LinkedList and
 * passes it to onArea.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xf.b.entity.json.BArea;
import com.xf.b.entity.json.BResponse;

import java.lang.reflect.Type;
import java.util.LinkedList;

public abstract class BAreaListener extends AbStringHttpResponseListener {
	
	public abstract void onArea(LinkedList<BArea> areaList);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);		
		Gson gson=new Gson();
		// The TypeToken keeps the element type, which erasure would lose with a plain class
		// literal.
		Type type = new TypeToken<LinkedList<BArea>>(){}.getType();
		LinkedList<BArea> areas=gson.fromJson(result.List,type);
		onArea(areas);
	}
}
