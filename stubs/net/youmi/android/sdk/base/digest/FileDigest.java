/*
 * Plain stand-in of the ad SDK's file digest, written from the project's callers (the downloaded
 * package is checked against the server's md5 with equals): MD5 of the file's bytes, lower-case
 * hex, null when the file can't be read.
 */
package net.youmi.android.sdk.base.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileDigest {

	public static String digest(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return TextDigest.hex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
