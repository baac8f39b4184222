/*
 * Helpers for request signing and text decoding: one turns a string of 4-digit hex groups into
 * characters, one computes an HMAC-SHA1 over the UTF-8 bytes of a text with a UTF-8 key, and one
 * Base64-encodes bytes such as that digest.
 */
package com.xf.b.api;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BAuthorization {
	public static String unicodeStringToUnicode(String s) {

		try {
			// Each 4-hex-digit group becomes one char, e.g. "00410042" gives "AB"; a null string,
			// a length not divisible by 4 or a non-hex group throws inside the try and yields an
			// empty string.
			char[] unicode = new char[s.length() / 4];
			for (int i = 0, j = 0; i < s.length(); i = i + 4, j++) {
				unicode[j] = (char) Integer.parseInt(
						s.substring(i, i + 4), 16);
			}
			return new String(unicode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";

	/**
	 * 使用 HMAC-SHA1 签名方法对对encryptText进行签名
	 * 
	 * @param encryptText
	 *            被签名的字符串
	 * @param encryptKey
	 *            密钥
	 * @return 返回签名后的字节数组
	 * @throws Exception
	 */
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
			throws Exception {
		byte[] data = encryptKey.getBytes(ENCODING);
		SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
		Mac mac = Mac.getInstance(MAC_NAME);
		mac.init(secretKey);

		byte[] text = encryptText.getBytes(ENCODING);
		return mac.doFinal(text);
	}

	/**
	 * 转换成Base64编码
	 * 
	 * @param s
	 * @return
	 */
	public static String getBASE64(byte[] s) {
		return s == null ? null : Base64.encode(s);
	}
}
