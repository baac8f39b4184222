/*
 * Stands in for AndBase's AbImageUtil (a small replacement written for this project).
 */
package com.ab.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class AbImageUtil {

	/** A copy of the bitmap with its corners rounded to a radius of px pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), px, px, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The file path of an image URI: a document, content or file URI. */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			String rest = id.substring(id.indexOf(':') + 1);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + rest;
			}
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { rest });
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return queryData(context, uri, null, null);
	}

	/** The file path of the image an image picker returned. */
	public static String selectImage(Context context, Intent data) {
		return getPath(context, data.getData());
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The image of the file scaled to w x h; null when it cannot be decoded. */
	public static Bitmap scaleImg(File file, int w, int h) {
		Bitmap bitmap = originalImg(file);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap originalImg(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}
}
