/* Stand-in for the head-photo clip library's ImageTools (com.byl.clipheadphoto.clip): decode and save bitmaps. */
package com.byl.clipheadphoto.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	/** Saves the bitmap as a PNG file at path. */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Decodes the image file, sampled down to about w x h; null when it cannot be decoded. */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
