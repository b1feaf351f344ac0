/*
 * Plain stand-in of the ad SDK's AdManager (an ad service is not rebuilt), written from the
 * project's callers: CYActivity only initialises it.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret) {
	}
}
