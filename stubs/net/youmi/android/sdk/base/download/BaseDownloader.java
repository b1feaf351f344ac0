/*
 * Plain stand-in of the ad SDK's downloader, written from the project's callers (ZipPackageDownloader
 * extends it). download(url) rejects an empty URL (onTaskFailed, false); otherwise it queues the
 * download on TaskExecutor and returns true. The file is dir/md5(url): one that is already there and
 * passes verifyFile gives onTaskCached; else an HTTP GET (HttpURLConnection) writes it with
 * onTaskStart and onTaskProgress, then verifyFile decides onTaskComplete or onTaskFailed. Any error
 * gives onTaskFailed (and drops the partial file). Each download ends in exactly one of
 * onTaskCached, onTaskComplete or onTaskFailed. Downloads are never stopped, cancelled or resumed.
 */
package net.youmi.android.sdk.base.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.youmi.android.sdk.base.digest.TextDigest;
import net.youmi.android.sdk.base.download.config.DownloadConfig;
import net.youmi.android.sdk.base.download.task.DownloadTask;
import net.youmi.android.sdk.base.utils.TextUtil;
import net.youmi.android.sdk.util.TaskExecutor;

public abstract class BaseDownloader {

	private final File dir;

	protected BaseDownloader(Context context, DownloadConfig config) throws IOException {
		dir = config.getDir();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}

	public boolean download(String url) {
		if (TextUtil.isEmpty(url)) {
			onTaskFailed(new DownloadTask(url, null));
			return false;
		}
		final DownloadTask task = new DownloadTask(url, new File(dir, TextDigest.digest(url)));
		TaskExecutor.execute(new Runnable() {
			public void run() {
				fetch(task);
			}
		});
		return true;
	}

	private void fetch(DownloadTask task) {
		File file = task.getFile();
		boolean cached = false;
		boolean ok;
		try {
			cached = file.exists() && verifyFile(task);
			if (!cached) {
				get(task);
			}
			ok = cached || verifyFile(task);
		} catch (Exception e) {
			file.delete();
			ok = false;
		}
		if (cached) {
			onTaskCached(task);
		} else if (ok) {
			onTaskComplete(task);
		} else {
			onTaskFailed(task);
		}
	}

	private void get(DownloadTask task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int total = conn.getContentLength();
			onTaskStart(task);
			long start = System.currentTimeMillis();
			long downloaded = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(task.getFile());
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					downloaded += n;
					long cost = System.currentTimeMillis() - start;
					onTaskProgress(task, downloaded, cost > 0 ? downloaded * 1000 / cost : 0, total, cost);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	protected abstract void onTaskStart(DownloadTask info);

	protected abstract void onTaskStop(DownloadTask info);

	protected abstract void onTaskCancel(DownloadTask info);

	protected abstract void onTaskCached(DownloadTask info);

	protected abstract void onTaskComplete(DownloadTask info);

	protected abstract void onTaskFailed(DownloadTask info);

	protected abstract void onTaskProgress(DownloadTask info, long downloaded, long speed, int total, long costTime);

	public abstract boolean isResumable(DownloadTask info);

	public abstract boolean verifyFile(DownloadTask info);
}
