/*
 * Parses the List field of a successful response into a BNoteList and delivers it to the subclass
 * through the abstract onNotesList callback.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BNoteList;
import com.xf.b.entity.json.BResponse;

public abstract class BNotesListener extends AbStringHttpResponseListener {

	public abstract void onNotesList(BNoteList bNoteList);
	
	@Override
	public void on200(BResponse result) {
		super.on200(result);
		Gson gson = new Gson();
		BNoteList noteList = gson.fromJson(result.List, BNoteList.class);
		onNotesList(noteList);
	}
}
