/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lower-case hex digits; any failure is
 * rethrown unchecked.
 */
package com.util;

import java.security.MessageDigest;

/** MD5 digests as lower-case hex. */
public class MD5 {

	public static String getStringMD5String(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
