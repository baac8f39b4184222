/*
 * Stands in for AndBase's AbImageDownloadListener (a small replacement written for this project).
 */
package com.ab.bitmap;

import android.graphics.Bitmap;

public interface AbImageDownloadListener {

	/** Called on the main thread; bitmap is null when the image could not be loaded. */
	void update(Bitmap bitmap, String imageUrl);
}
