/*
 * Plain stand-in of the ad SDK's download settings factory, written from the project's callers
 * (the package downloader asks for type 1): downloads of a type go to filesDir/ym_dl_<type>.
 */
package net.youmi.android.sdk.core.storage.config;

import android.content.Context;

import java.io.File;

import net.youmi.android.sdk.base.download.config.DownloadConfig;

public class DownloadConfigFactory {

	public static DownloadConfig create(Context context, int type) {
		return new DownloadConfig(new File(context.getFilesDir(), "ym_dl_" + type));
	}
}
