/*
 * Stands in for AndBase's AbStringHttpResponseListener, as customised by this project
 * (a small replacement written for this project).
 */
package com.ab.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xf.b.entity.json.BResponse;

/**
 * Called back on the main thread by AbHttpUtil: onSuccess for an HTTP 200 reply, onFailure for any
 * other reply or an error, then onFinish. onTimeArrived comes once if the request is still running
 * after the time given to the constructor.
 */
public class AbStringHttpResponseListener {

	/** Milliseconds after which a still running request calls onTimeArrived. */
	final long arriveTime;

	public AbStringHttpResponseListener() {
		this(500);
	}

	public AbStringHttpResponseListener(long arriveTime) {
		this.arriveTime = arriveTime;
	}

	/** Reads the body as a BResponse and calls on200 when its Code is 200, else onNot200. */
	public void onSuccess(int statusCode, String content) {
		BResponse result = null;
		Throwable error = null;
		try {
			result = new Gson().fromJson(content, BResponse.class);
		} catch (JsonParseException e) {
			error = e;
		}
		if (result == null) {
			onFailure(statusCode, content, error);
		} else if (result.Code == 200) {
			on200(result);
		} else {
			onNot200(result);
		}
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}

	public void on200(BResponse result) {
	}

	public void onNot200(BResponse result) {
	}

	public void onTimeArrived() {
	}
}
