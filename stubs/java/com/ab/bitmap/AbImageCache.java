/*
 * Stands in for AndBase's AbImageCache (a small replacement written for this project).
 */
package com.ab.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The memory cache of downloaded images, an LRU over an eighth of the heap. */
public class AbImageCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getBitmapFromCache(String key) {
		return cache.get(key);
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
