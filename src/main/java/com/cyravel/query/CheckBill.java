/*
 * Gives the hex MD5 of a string's UTF-8 bytes, in lower- or upper-case digits as the caller asks.
 */
package com.cyravel.query;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckBill {

	/*
	 * 函数说明：取字符串（UTF-8）的MD5，lowerCase为true返回小写，false返回大写
	 * */
	public static String encryptMD5(String s, boolean lowerCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte in 0 to 255, so byte -1 prints as ff rather than
				// ffffffff.
				hex.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
