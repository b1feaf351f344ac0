/*
 * Plain stand-in of the ad SDK's offers-wall browser settings (an ad service is not rebuilt),
 * written from the project's callers: there is no wall browser to configure.
 */
package net.youmi.android.offers;

public class OffersBrowserConfig {

	public static void setBrowserTitleText(String title) {
	}

	public static void setPointsLayoutVisibility(boolean visible) {
	}
}
