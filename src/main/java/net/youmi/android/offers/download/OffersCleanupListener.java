/*
 * Singleton sync listener that turns each refresh callback into a scheduled forced refresh using
 * the application context; reset callbacks are ignored.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import net.youmi.android.sdk.core.task.state.sync.SyncListener;

/**
 * <p>
 * 回调触发时调度一次强制刷新的监听器。
 * </p>
 */
public class OffersCleanupListener implements SyncListener {

    /** 监听器单例实例 */
    static OffersCleanupListener instance;

    /** Application 级上下文 */
    private Context appContext;

    /**
     * <p>持有应用级上下文，用于调度后续的强制刷新任务。</p>
     */
    private OffersCleanupListener(Context context) {

        // Keeping the application context avoids holding an Activity for the lifetime of the
        // static singleton.
        this.appContext = context.getApplicationContext();
    }

    /**
     * <p>获取单例。</p>
     */
    public synchronized static OffersCleanupListener getInstance(Context context) {

        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {

            instance = new OffersCleanupListener(context);

        }

        return instance;
    }

    /**
     * <p>回调触发时调度一次强制刷新。</p>
     */
    @Override
    public void onRefresh() {

        OffersBootstrap.scheduleForceRefresh(appContext);
    }

    @Override
    public void onReset() {
        // 无需处理
    }

}
