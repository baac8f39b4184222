/*
 * Parses the body's List string into a wrapper and passes its listwallet to onWallets after the
 * parent's on200 has run; parse errors are not caught here.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BWallet;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BWalletsListListener extends AbStringHttpResponseListener {
	@Override
	public void on200(BResponse result) {
		super.on200(result);

		Gson son = new Gson();
		BWalletsList walletsList = son.fromJson(result.List, BWalletsList.class);
		onWallets(walletsList.listwallet);
	}

	public abstract void onWallets(ArrayList<BWallet> list);

	/**
	 * @Description: 钱包列表
	 */
	class BWalletsList implements Serializable {
		public ArrayList<BWallet> listwallet;
	}

}
