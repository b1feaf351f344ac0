/*
 * Plain stand-in of the ad SDK's download settings, written from the project's callers (the package
 * downloader passes one to its base class): it holds the download dir.
 */
package net.youmi.android.sdk.base.download.config;

import java.io.File;

public class DownloadConfig {

	private final File dir;

	public DownloadConfig(File dir) {
		this.dir = dir;
	}

	public File getDir() {
		return dir;
	}
}
