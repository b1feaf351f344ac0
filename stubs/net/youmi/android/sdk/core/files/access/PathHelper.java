/*
 * Plain stand-in of the ad SDK's path helper, written from the project's callers (called after the
 * resource dir is installed): there is nothing to refresh here.
 */
package net.youmi.android.sdk.core.files.access;

public class PathHelper {

	public static void refresh(String path) {
	}
}
