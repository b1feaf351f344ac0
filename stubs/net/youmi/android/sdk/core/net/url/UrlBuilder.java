/*
 * Plain stand-in of the ad SDK's request URL builder, written from the project's callers (the
 * offers config request): the sign and the request code are appended to the base URL as the query
 * parameters sign and code. A null base URL gives null (no request can be made).
 */
package net.youmi.android.sdk.core.net.url;

import android.content.Context;

public class UrlBuilder {

	public static String build(Context context, String baseUrl, String sign, int code) {
		if (baseUrl == null) {
			return null;
		}
		return baseUrl + (baseUrl.indexOf('?') < 0 ? "?" : "&") + "sign=" + sign + "&code=" + code;
	}
}
