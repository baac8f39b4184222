/*
 * Decodes one user from a successful response and routes it: a parsed BUser goes to onUser, while
 * an empty body or malformed JSON, which both leave user null, ends in onUserNone.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;

public abstract class BUserListener extends AbStringHttpResponseListener {

	@Override
	public void on200(BResponse result) {
		super.on200(result);
		String s = result.List;
		Gson son = new Gson();
		BUser user = null;
		try {
			user = son.fromJson(s, BUser.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		if (user != null) {
			onUser(user);
		} else {
			onUserNone();
		}

	}

	public abstract void onUser(BUser user);

	public abstract void onUserNone();

}
