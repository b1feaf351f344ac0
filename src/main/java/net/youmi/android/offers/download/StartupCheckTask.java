/*
 * Background check that fetches again only when no fetch or download holds the SyncLock and the
 * product directory is missing. Before the fetch it blanks the stored version, so the request is
 * signed without the old one.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import net.youmi.android.offers.download.cache.CacheStore;
import net.youmi.android.sdk.core.task.state.sync.SyncLock;

/**
 * <p>
 * 供 OffersBootstrap.scheduleStartupCheck 使用的检查流程。
 * </p>
 */
final class StartupCheckTask implements Runnable {

    final Context context;

    /**
     * <p>记录调用方提供的上下文，供后续刷新逻辑使用。</p>
     */
    StartupCheckTask(Context context) {
        this.context = context;
    }

    /**
     * <p>下载未在进行且本地目录缺失时重新拉取。</p>
     */
    @Override
    public void run() {
        // 未加锁且目录缺失时，主动重新拉取
        if (SyncLock.getInstance().isLocked() == false) {

            if (OffersBootstrap.isOffersDirReady(context) == false) {
                // 清空本地记录的版本号
                CacheStore.put(context, DownloadSettings.getVersionKey(context), "", -1L);
                OffersBootstrap.fetchOffers(context);
            }
        }
    }
}
