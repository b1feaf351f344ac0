/*
 * Plain stand-in of the ad SDK's key-value cache, written from the project's callers (CacheHolder
 * makes one, CacheStore reads and writes it): String values in the SharedPreferences file
 * <name>_<version>, written at once (commit). The callers only store values that never expire
 * (ttl -1), so the ttl is not kept.
 */
package net.youmi.android.sdk.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueCache {

	private final SharedPreferences prefs;

	public KeyValueCache(Context context, String name, int version) {
		prefs = context.getSharedPreferences(name + "_" + version, Context.MODE_PRIVATE);
	}

	public String get(String key, String def) {
		return prefs.getString(key, def);
	}

	public boolean put(String key, String value, long ttl) {
		return prefs.edit().putString(key, value).commit();
	}
}
