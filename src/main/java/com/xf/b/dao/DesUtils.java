/*
 * Encrypts and decrypts UTF-8 strings with DES in ECB mode with PKCS5 padding. Both ciphers are
 * built once from the key in the constructor, and ciphertext is carried as lowercase hex, two
 * characters per byte.
 */
package com.xf.b.dao;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密, 密文为十六进制字符串(本地文件为文本)
 */
public class DesUtils {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	/**
	 * @param key 密钥, 取前8字节, 不足补0
	 */
	public DesUtils(String key) throws Exception {
		SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES");
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, k);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, k);
	}

	/** 加密 */
	public String encrypt(String str) throws Exception {
		byte[] b = encryptCipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte one : b) {
			// %02x keeps a leading zero, for example byte 0x0a gives "0a", so decrypt can read
			// fixed pairs.
			sb.append(String.format("%02x", one & 0xff));
		}
		return sb.toString();
	}

	/** 解密 */
	public String decrypt(String str) throws Exception {
		// Reads two hex characters per byte; with an odd length, the last character is dropped.
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(decryptCipher.doFinal(b), "UTF-8");
	}
}
