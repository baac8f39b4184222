/*
 * Stands in for AndBase's AbFileCache (a small replacement written for this project).
 */
package com.ab.bitmap;

import android.os.Environment;

import com.ab.util.AbFileUtil;

import java.io.File;

/** The file cache of downloaded images, in AbFileUtil.downPathImageDir on external storage. */
public class AbFileCache {

	public static File getCacheDir() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ AbFileUtil.downPathImageDir);
	}

	/** The cache file of a URL: its file name in the cache folder. */
	public static File getCacheFile(String url) {
		return new File(getCacheDir(), AbFileUtil.getFileNameWithSuff(url));
	}

	public static void removeAllFileFromCache() {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				AbFileUtil.deleteFile(f);
			}
		}
	}
}
