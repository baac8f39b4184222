/*
 * Turns a successful rates response into a list: the body's List string is parsed by Gson into a
 * wrapper holding listrate, which is handed to onRates.
 */
package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xf.b.entity.json.BRate;
import com.xf.b.entity.json.BResponse;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BRatesListener extends AbStringHttpResponseListener {

	@Override
	public void on200(BResponse result) {
		super.on200(result);

		Gson son = new Gson();
		try {
			BRatesList list = son.fromJson(result.List, BRatesList.class);
			// An empty body parses to null and, like malformed JSON below, yields an empty list,
			// so onRates is called in those cases too.
			onRates(list == null ? new ArrayList<BRate>() : list.listrate);
		} catch (JsonSyntaxException e) {
			onRates(new ArrayList<BRate>());
			e.printStackTrace();
		}
	}

	public abstract void onRates(ArrayList<BRate> list);

	/**
	 * @Description: 费率列表
	 */
	class BRatesList implements Serializable {
		public ArrayList<BRate> listrate;
	}

}
