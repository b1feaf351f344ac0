/*
 * Lazily builds one KeyValueCache from the application context and the offers cache name, then
 * returns that same object on later calls. The method is synchronized on the class, so concurrent
 * first calls create it once.
 */
package net.youmi.android.offers.download.cache;

import android.content.Context;

import net.youmi.android.sdk.base.cache.KeyValueCache;

/**
 * <p>
 * App 级缓存持有者。每次调用都会返回同一个对象。
 * </p>
 */
public class CacheHolder extends net.youmi.android.sdk.core.holder.BaseHolder {

    /**
     * <p>缓存懒加载单例。</p>
     */
    private static KeyValueCache cache;

    /**
     * <p>延迟创建缓存对象，创建失败时返回 null。</p>
     */
    public synchronized static KeyValueCache getCache(Context context) {
        try {
            if (cache == null) {
                Context applicationContext = context.getApplicationContext();

                cache = new KeyValueCache(applicationContext, net.youmi.android.offers.config.OffersConfig.getCacheName(), 1);

            }
        } catch (Throwable e) {
        }
        // If construction throws, null is returned and the next call tries again.
        return cache;
    }

}
