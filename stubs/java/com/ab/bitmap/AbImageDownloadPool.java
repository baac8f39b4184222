/*
 * Stands in for AndBase's AbImageDownloadPool (a small replacement written for this project).
 */
package com.ab.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images on background threads: an http(s) URL is downloaded into the file cache (once), a
 * local path is read as it is. The decoded bitmap goes into AbImageCache under the item's key and
 * to the item's listener on the main thread.
 */
public class AbImageDownloadPool {

	private static AbImageDownloadPool instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbImageDownloadPool");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized AbImageDownloadPool getInstance() {
		if (instance == null) {
			instance = new AbImageDownloadPool();
		}
		return instance;
	}

	public void download(final AbImageDownloadItem item) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null && item.key != null) {
					AbImageCache.addBitmapToCache(item.key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (item.listener != null) {
							item.listener.update(result, item.imageUrl);
						}
					}
				});
			}
		});
	}

	private Bitmap load(AbImageDownloadItem item) throws Exception {
		String url = item.imageUrl;
		File file;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			file = AbFileCache.getCacheFile(url);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != 200) {
					return null;
				}
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				tmp.renameTo(file);
			}
		} else {
			file = new File(url.startsWith("file://") ? url.substring(7) : url);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (item.width > 0 && item.height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inSampleSize = 1;
			while (opts.outWidth / (opts.inSampleSize * 2) >= item.width
					&& opts.outHeight / (opts.inSampleSize * 2) >= item.height) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
