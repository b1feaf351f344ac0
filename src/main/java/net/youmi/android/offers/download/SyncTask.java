/*
 * A Runnable that fetches the offers once through OffersBootstrap, unless SyncLock reports that it
 * is already locked.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import net.youmi.android.sdk.core.task.state.sync.SyncLock;

/**
 * <p>
 * 供 OffersBootstrap.scheduleSync 使用的同步流程。
 * </p>
 */
final class SyncTask implements Runnable {

    final Context context;

    /**
     * <p>记录上下文，供拉取逻辑中的缓存读写使用。</p>
     */
    SyncTask(Context context) {
        this.context = context;
    }

    /**
     * <p>下载未在进行时按本地记录的版本号拉取一次。</p>
     */
    @Override
    public void run() {
        // 未加锁时拉取，保留本地记录的版本号
        if (SyncLock.getInstance().isLocked() == false) {
            // When locked, nothing runs and no retry is scheduled from here.
            OffersBootstrap.fetchOffers(context);
        }
    }
}
