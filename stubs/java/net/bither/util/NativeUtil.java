/*
 * Stand-in for bither's NativeUtil (net.bither.util), whose libjpeg JNI library is not served:
 * compresses the bitmap to a JPEG file with Android's own encoder. optimize (libjpeg's Huffman
 * optimisation) has no counterpart there and is not used.
 */
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

	public static void compressBitmap(Bitmap bit, int quality, String fileName, boolean optimize) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
