/*
 * Plain stand-in of the ad SDK's OffersManager (an ad service is not rebuilt), written from the
 * project's callers: there is no offers wall to show. onAppLaunch() schedules the offers
 * resource-package startup check (OffersBootstrap.scheduleStartupCheck) with the application
 * context of the context getInstance was last called with.
 */
package net.youmi.android.offers;

import android.content.Context;

import net.youmi.android.offers.download.OffersBootstrap;

public class OffersManager {

	private static OffersManager instance;

	private Context context;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void onAppLaunch() {
		OffersBootstrap.scheduleStartupCheck(context);
	}

	public void onAppExit() {
	}

	public void showOffersWall() {
	}
}
