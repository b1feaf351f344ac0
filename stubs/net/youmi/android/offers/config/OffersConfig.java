/*
 * Plain stand-in of the ad SDK's offers settings, written from the project's callers (the offers
 * resource-package update): names for its request, its md5 report and its cache.
 */
package net.youmi.android.offers.config;

public class OffersConfig {

	public static String getRequestTag() {
		return "offers_config";
	}

	public static String getReportTag() {
		return "offers_package_md5";
	}

	public static String getCacheName() {
		return "offers_cache";
	}
}
