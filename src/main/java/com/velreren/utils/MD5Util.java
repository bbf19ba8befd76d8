/*
 * Digest helper; any checked failure from the digest or charset lookup is rethrown unchecked, so
 * callers need no try block.
 */
package com.velreren.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so -1 prints as ff rather than a sign-extended
				// value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
