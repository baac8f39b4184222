/*
 * Returns an id for this install: a random UUID written once to a private file and cached in a
 * static field after the first read. The method is synchronized, so concurrent first calls do not
 * both create the file.
 */
package com.miratra.test;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 每次安装唯一的id, 存在私有文件中
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		if (sID == null) {
			File file = new File(context.getFilesDir(), INSTALLATION);
			try {
				// An existing file is reused, so the id stays the same until the app's files are
				// removed.
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(file, "r");
				// The whole file is read back as the id. Any IO error becomes a RuntimeException.
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
