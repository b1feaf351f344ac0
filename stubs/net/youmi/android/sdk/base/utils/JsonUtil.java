/*
 * Plain stand-in of the ad SDK's JSON helpers, written from the project's callers (the offers
 * config reply): parse gives null for bad JSON; each getter gives the default when the object is
 * null or the value is missing or of another type.
 */
package net.youmi.android.sdk.base.utils;

import org.json.JSONObject;

public class JsonUtil {

	public static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String key, int def) {
		Object v = json == null ? null : json.opt(key);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public static JSONObject getObject(JSONObject json, String key, JSONObject def) {
		Object v = json == null ? null : json.opt(key);
		return v instanceof JSONObject ? (JSONObject) v : def;
	}

	public static String getString(JSONObject json, String key, String def) {
		Object v = json == null ? null : json.opt(key);
		return v instanceof String ? (String) v : def;
	}
}
