/*
 * Stands in for AndBase's AbHttpUtil (a small replacement written for this project).
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each request on a background thread with HttpURLConnection and calls the listener back on
 * the main thread. GET and DELETE send the parameters in the query, POST and PUT as a form body
 * (multipart when a file was put).
 */
public class AbHttpUtil {

	private static AbHttpUtil instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbHttpUtil");
			t.setDaemon(true);
			return t;
		}
	});
	private boolean debug;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		request("GET", url, null, null, null, null, listener);
	}

	public void get(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("GET", url, params, null, null, null, listener);
	}

	public void get(String url, AbRequestParams params, String authorization,
			AbStringHttpResponseListener listener) {
		request("GET", url, params, null, null, authorization, listener);
	}

	public void delete(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("DELETE", url, params, null, null, null, listener);
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("POST", url, null, params, null, null, listener);
	}

	public void put(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("PUT", url, null, params, null, null, listener);
	}

	public void post(String url, HttpEntity entity, AbStringHttpResponseListener listener) {
		request("POST", url, null, null, entity, null, listener);
	}

	private void request(final String method, final String url, final AbRequestParams query,
			final AbRequestParams form, final HttpEntity entity, final String authorization,
			final AbStringHttpResponseListener listener) {
		final Runnable timer = new Runnable() {
			@Override
			public void run() {
				listener.onTimeArrived();
			}
		};
		handler.postDelayed(timer, listener.arriveTime);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				Throwable error = null;
				String full = url;
				try {
					String q = query == null ? "" : query.query();
					if (q.length() > 0) {
						full = url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + q;
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod(method);
					if (authorization != null) {
						conn.setRequestProperty("Authorization", authorization);
					}
					if (form != null) {
						form.writeTo(conn);
					} else if (entity != null) {
						conn.setDoOutput(true);
						if (entity.getContentType() != null) {
							conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
					}
					body = bytes.toString("UTF-8");
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				if (debug) {
					Log.d("AbHttpUtil", method + " " + full + " -> " + status + " " + body, error);
				}
				final int s = status;
				final String content = body != null ? body : String.valueOf(error);
				final Throwable err = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(timer);
						if (err == null && s == 200) {
							listener.onSuccess(s, content);
						} else {
							listener.onFailure(s, content, err);
						}
						listener.onFinish();
					}
				});
			}
		});
	}
}
