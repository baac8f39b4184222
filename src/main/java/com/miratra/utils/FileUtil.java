/*
 * Computes the size of a file, or the recursive total of a folder, in a chosen unit.
 */
package com.miratra.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 文件或文件夹的大小
	 * 
	 * @param sizeType
	 *            1:B 2:KB 3:MB 4:GB
	 * @return 保留两位小数
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		double size = getSize(new File(path));
		for (int i = 1; i < sizeType; i++) {
			size /= 1024;
		}
		// Rounds to two decimals. For example, 1536 bytes with sizeType 2 gives 1.5.
		return Math.round(size * 100) / 100.0;
	}

	private static long getSize(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		// listFiles can return null for a folder that cannot be read, and that folder then counts
		// as 0.
		File[] list = f.listFiles();
		if (list != null) {
			for (File one : list) {
				size += getSize(one);
			}
		}
		return size;
	}
}
