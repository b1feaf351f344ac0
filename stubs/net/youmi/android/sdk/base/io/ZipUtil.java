/*
 * Plain stand-in of the ad SDK's zip extraction, written from the project's callers (the package
 * downloader installs the resource package with it). It extracts every entry under destDir on the
 * calling thread and tells the listener onStart, onProgress(percent of entries) after each entry,
 * then exactly one of onComplete(entries, extracted) or onError (unreadable zip or write failure).
 * The last argument's meaning is not known from the callers (they pass false); it changes nothing.
 */
package net.youmi.android.sdk.base.io;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.youmi.android.sdk.base.io.callback.UnzipListener;

public class ZipUtil {

	public static void unzip(File zip, String destDir, UnzipListener listener, boolean flag) {
		listener.onStart();
		int total;
		int count = 0;
		ZipFile zf = null;
		try {
			zf = new ZipFile(zip);
			total = zf.size();
			File dest = new File(destDir);
			dest.mkdirs();
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					InputStream in = zf.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							os.write(buf, 0, n);
						}
					} finally {
						os.close();
						in.close();
					}
				}
				count++;
				listener.onProgress(count * 100 / total);
			}
		} catch (Exception e) {
			listener.onError();
			return;
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (Exception e) {
				}
			}
		}
		listener.onComplete(total, count);
	}
}
