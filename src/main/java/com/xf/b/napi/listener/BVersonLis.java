package com.xf.b.napi.listener;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xf.b.entity.json.BResponse;

/**
 * 描述:版本更新
 */
public abstract class BVersonLis extends AbStringHttpResponseListener {

	class Temp {
		public String url = "";// 新版下载地址
		public String version = "";// 新版版本号
		public String des = "";
	}

	@Override
	public void on200(BResponse result) {
		super.on200(result);

		Temp temp = null;
		// json转对象
		try {
			// A malformed or empty body is logged and reported through onFailure with code 400, and onOk is
			// not called.
			Gson gson = new Gson();
			temp = gson.fromJson(result.List, Temp.class);
			if (temp == null) {
				throw new JsonSyntaxException("empty body");
			}
			onOk(temp.des, temp.url, temp.version);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			onFailure(400, "地址解析错误", null);
		}

	}

	public abstract void onOk(String des, String url, String version);

}
