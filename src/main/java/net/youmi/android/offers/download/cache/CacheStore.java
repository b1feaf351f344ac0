/*
 * Static wrappers around the KeyValueCache that CacheHolder returns. Every call asks CacheHolder
 * again, so a cache that only becomes available later is picked up without any setup.
 */
package net.youmi.android.offers.download.cache;

import android.content.Context;

import net.youmi.android.sdk.base.cache.KeyValueCache;

/**
 * <p>
 * 资源包状态的读写入口，数据存放在 {@link CacheHolder} 持有的缓存中。
 * 缓存不可用时读取返回默认值，写入返回 false。
 * </p>
 */
public class CacheStore {

    /**
     * <p>读取键对应的值，不存在时返回默认值。</p>
     */
    public static String get(Context context, String key, String def) {

        KeyValueCache cache = CacheHolder.getCache(context);

        // def is also handed to the cache, so a missing key gives the same default whether or not
        // a cache exists.
        return cache == null ? def : cache.get(key, def);
    }

    /**
     * <p>写入键值，ttl 为 -1 时永不过期。</p>
     */
    public static boolean put(Context context, String key, String value, long ttl) {

        KeyValueCache cache = CacheHolder.getCache(context);

        return cache != null && cache.put(key, value, ttl);
    }
}
