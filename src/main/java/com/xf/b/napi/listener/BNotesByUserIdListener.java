/*
 * Parses the List field of a successful response into a BNoteByUid wrapper. Only the wrapper's
 * listmessage list is passed on to onNotesList, so subclasses never see the wrapper itself.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BNoteByUid;
import com.xf.b.entity.json.BNoteList;
import com.xf.b.entity.json.BResponse;

import java.util.ArrayList;

public abstract class BNotesByUserIdListener extends AbStringHttpResponseListener {
	public abstract void onNotesList(ArrayList<BNoteList> nList);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson = new Gson();
		BNoteByUid noteByUid = gson.fromJson(result.List, BNoteByUid.class);
		onNotesList(noteByUid.listmessage);
	}

}
