/*
 * Turns a string into the lowercase hex MD5 of its UTF-8 bytes, always 32 characters long.
 */
package com.renbelor.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

	/**
	 * 小写十六进制的 MD5
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so -1 prints as ff rather than a negative
				// number, and %02x keeps the leading zero of small bytes.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5 and UTF-8, so neither exception is
			// expected; each is rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
