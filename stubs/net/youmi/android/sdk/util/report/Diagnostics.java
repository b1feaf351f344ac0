/*
 * Plain stand-in of the ad SDK's diagnostics report, written from the project's callers (a
 * downloaded package whose md5 does not match): it only logs.
 */
package net.youmi.android.sdk.util.report;

import android.util.Log;

public class Diagnostics {

	public static void report(String tag, String expectedMd5, String actualMd5) {
		Log.w("Diagnostics", tag + ": expected md5 " + expectedMd5 + ", got " + actualMd5);
	}
}
