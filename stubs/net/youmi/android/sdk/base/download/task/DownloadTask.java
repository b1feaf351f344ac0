/*
 * Plain stand-in of the ad SDK's download task, written from the project's callers (the package
 * downloader reads its URL and its file).
 */
package net.youmi.android.sdk.base.download.task;

import java.io.File;

public class DownloadTask {

	private final String url;
	private final File file;

	public DownloadTask(String url, File file) {
		this.url = url;
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getUrl() {
		return url;
	}
}
