/*
 * Plain stand-in of the ad SDK's OffersManager (an ad service is not rebuilt), written from the
 * project's callers: there is no offers wall to show.
 */
package net.youmi.android.offers;

import android.content.Context;

public class OffersManager {

	private static OffersManager instance;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager();
		}
		return instance;
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	public void showOffersWall() {
	}
}
