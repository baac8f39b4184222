/*
 * Stands in for AndBase's AbRequestParams (a small replacement written for this project).
 */
package com.ab.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Text and file parameters of one request. A null value is left out. */
public class AbRequestParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (file != null) {
			files.put(key, file);
		}
	}

	/** The text parameters as an UTF-8 url-encoded query, without a leading ? or &. */
	String query() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Writes the body: a url-encoded form, or multipart/form-data when a file was put. */
	void writeTo(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (files.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "AbBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File f = e.getValue();
			String type = URLConnection.guessContentTypeFromName(f.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
