/*
 * Plain stand-in of the ad SDK's unzip listener, written from the project's callers
 * (ZipExtractCallback implements it).
 */
package net.youmi.android.sdk.base.io.callback;

public interface UnzipListener {

	void onStart();

	void onProgress(int percent);

	void onComplete(int totalCount, int count);

	void onError();
}
