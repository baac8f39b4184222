/*
 * Stands in for AndBase's AbImageDownloader (a small replacement written for this project).
 */
package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ab.util.AbImageUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the image of a URL in an ImageView: at once from the memory cache, else the loading image
 * while AbImageDownloadPool loads it, then the image or the error image.
 */
public class AbImageDownloader {

	/** The URL each ImageView waits for, so a reused view shows only its latest request. */
	private static final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();
	private int width, height, type, loadingImage, errorImage;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		this.errorImage = resId;
	}

	public void display(ImageView imageView, String url, String key) {
		display(imageView, url, key, false);
	}

	/** round: shows the image with rounded corners. */
	public void display(final ImageView imageView, final String url, String key, final boolean round) {
		// The memory cache is read by URL and size: keys such as "img0" name a slot, not an image.
		final String sizedUrl = url + "#" + width + "x" + height;
		Bitmap cached = AbImageCache.getBitmapFromCache(sizedUrl);
		if (cached != null) {
			waiting.remove(imageView);
			imageView.setImageBitmap(round ? AbImageUtil.toRoundCorner(cached, 10) : cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		waiting.put(imageView, url);
		final int error = errorImage;
		AbImageDownloadItem item = new AbImageDownloadItem();
		item.imageUrl = url;
		item.type = type;
		item.key = key;
		item.width = width;
		item.height = height;
		item.listener = new AbImageDownloadListener() {
			@Override
			public void update(Bitmap bitmap, String imageUrl) {
				if (!url.equals(waiting.get(imageView))) {
					return;
				}
				waiting.remove(imageView);
				if (bitmap == null) {
					if (error != 0) {
						imageView.setImageResource(error);
					}
					return;
				}
				AbImageCache.addBitmapToCache(sizedUrl, bitmap);
				imageView.setImageBitmap(round ? AbImageUtil.toRoundCorner(bitmap, 10) : bitmap);
			}
		};
		AbImageDownloadPool.getInstance().download(item);
	}
}
