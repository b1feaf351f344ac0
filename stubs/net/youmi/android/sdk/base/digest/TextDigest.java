/*
 * Plain stand-in of the ad SDK's text digest, written from the project's callers (the config
 * request's sign): MD5 of the UTF-8 bytes, lower-case hex.
 */
package net.youmi.android.sdk.base.digest;

import java.security.MessageDigest;

public class TextDigest {

	public static String digest(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
