/*
 * Parses the List field into a BUser and passes it to onLoginSuc, an empty hook to override. It
 * takes a time value for the base listener and doesn't call super.on200.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;

public class BLoginListener extends AbStringHttpResponseListener {

	public BLoginListener(long arivedTme) {
		super(arivedTme);
	}

	@Override
	public void on200(BResponse result) {
		String bUserStr = result.List;
		Gson gson = new Gson();
		BUser bUser = gson.fromJson(bUserStr, BUser.class);

		onLoginSuc(bUser);
	}

	public void onLoginSuc(BUser bUser) {

	}
}
