/*
 * Plain stand-in of the ad SDK's file helpers, written from the project's callers (the package
 * downloader): delete removes a file or a whole directory tree (true when nothing is left), copy is
 * a stream copy (false on any error), prepareTarget makes the parent dirs and removes an old file
 * and gives back the same File.
 */
package net.youmi.android.sdk.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}

	public static boolean copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static File prepareTarget(File file) {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		delete(file);
		return file;
	}
}
