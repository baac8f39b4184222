/*
 * Stands in for AndBase's AbImageDownloadItem (a small replacement written for this project).
 */
package com.ab.bitmap;

/** One image to load: from imageUrl into the caches under key, then to the listener. */
public class AbImageDownloadItem {

	public String imageUrl;
	public int type;
	public String key;
	public AbImageDownloadListener listener;
	/** The size to decode at (the bitmap is scaled down by powers of two); 0 keeps the full size. */
	public int width, height;
}
