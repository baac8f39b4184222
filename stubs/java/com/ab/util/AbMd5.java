/*
 * Stands in for AndBase's AbMd5 (a small replacement written for this project).
 */
package com.ab.util;

import java.security.MessageDigest;

public class AbMd5 {

	/** The MD5 of the UTF-8 text as 32 lowercase hex digits. */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
