/*
 * Background job that forces a new configuration fetch whatever the local state: run() releases
 * the shared SyncLock, blanks the stored version, then calls OffersBootstrap.fetchOffers, which
 * takes the lock again for its own work.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import net.youmi.android.offers.download.cache.CacheStore;
import net.youmi.android.sdk.core.task.state.sync.SyncLock;

/**
 * <p>
 * 供 OffersBootstrap.scheduleForceRefresh 使用的强制刷新流程。
 * </p>
 */
final class ForceRefreshTask implements Runnable {

    final Context context;

    /**
     * <p>记录上下文，供拉取逻辑中的缓存读写使用。</p>
     */
    ForceRefreshTask(Context context) {
        this.context = context;
    }

    /**
     * <p>执行强制刷新。</p>
     */
    @Override
    public void run() {
        // 释放锁并清空版本号后直接重新拉取
        SyncLock.getInstance().unlock();

        CacheStore.put(context, DownloadSettings.getVersionKey(context), "", -1L);
        OffersBootstrap.fetchOffers(context);
    }
}
