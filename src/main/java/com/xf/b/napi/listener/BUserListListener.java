/*
 * Parses the List string into a BUserList for onUserList, without calling super.on200 and without
 * catching parse errors.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUserList;

public abstract class BUserListListener extends AbStringHttpResponseListener {

	@Override
	public void on200(BResponse result) {

		Gson son = new Gson();
		onUserList(son.fromJson(result.List, BUserList.class));
	}

	public abstract void onUserList(BUserList userlist);

}
