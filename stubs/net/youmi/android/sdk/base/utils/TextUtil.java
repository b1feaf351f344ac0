/*
 * Plain stand-in of the ad SDK's text helper, written from the project's callers.
 */
package net.youmi.android.sdk.base.utils;

public class TextUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
