/*
 * Plain stand-in of the ad SDK's server addresses, written from the project's callers (the offers
 * resource-package update asks the config URL). The URL is the system property offersConfigUrl,
 * read at each call; by default it points at this machine, never at a public host.
 */
package net.youmi.android.offers.config;

public class OffersEndpoints {

	public static String getConfigUrl() {
		return System.getProperty("offersConfigUrl", "http://127.0.0.1:8080/offers/config");
	}
}
