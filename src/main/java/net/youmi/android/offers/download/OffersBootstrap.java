/*
 * Entry point for refreshing the offers resource package. The schedule methods only hand a task to
 * the shared executor, and the startup and forced tasks end in fetchOffers. fetchOffers takes the
 * global SyncLock, requests the config with up to three attempts, and then either replays the last
 * saved package URL or starts a new download with the server's version and MD5. On each early
 * return fetchOffers releases the lock itself. Once a download is accepted, the lock stays held
 * for the downloader and unzip callbacks to release.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import java.io.File;

import net.youmi.android.offers.config.OffersConfig;
import net.youmi.android.offers.download.cache.CacheStore;
import net.youmi.android.sdk.base.digest.TextDigest;
import net.youmi.android.sdk.base.http.request.RequestOptions;
import net.youmi.android.sdk.base.utils.JsonUtil;
import net.youmi.android.sdk.core.task.state.sync.SyncLock;

import org.json.JSONObject;

/**
 * <p>
 * 激励广告模块资源包的更新入口，负责调度配置拉取与下载任务。
 * 调用 {@link #scheduleStartupCheck(Context)} 调度异步检查，
 * 调用 {@link #scheduleForceRefresh(Context)} 强制重新拉取。
 * </p>
 */
public class OffersBootstrap {

    /**
     * <p>调度一次检查：下载未在进行且本地目录缺失时重新拉取。</p>
     *
     * @param context Android 上下文
     */
    public static void scheduleStartupCheck(Context context) {

        net.youmi.android.sdk.util.TaskExecutor.execute(new StartupCheckTask(context));
    }

    /**
     * <p>强制触发一次重新拉取，不检查本地目录。</p>
     *
     * @param context Android 上下文
     */
    public static void scheduleForceRefresh(Context context) {

        net.youmi.android.sdk.util.TaskExecutor.execute(new ForceRefreshTask(context));
    }

    /**
     * <p>调度一次同步任务。</p>
     *
     * @param context Android 上下文
     */
    public static synchronized void scheduleSync(Context context) {

        net.youmi.android.sdk.util.TaskExecutor.execute(new SyncTask(context));
    }

    /**
     * <p>加锁后拉取配置，并据此启动资源包下载。</p>
     *
     * @param context Android 上下文
     */
    static void fetchOffers(Context context) {

        // The lock is taken before the request, so StartupCheckTask, which checks isLocked, skips
        // its work while this fetch or the download it starts is running.
        SyncLock.getInstance().lock();

        String jsonStr = fetchConfig(context);

        if (net.youmi.android.sdk.base.utils.TextUtil.isEmpty(jsonStr)) {
            // 请求失败或服务器未返回数据
            SyncLock.getInstance().unlock();
            return;
        }

        JSONObject json = JsonUtil.parse(jsonStr);

        // A missing code field yields -1, which is handled like any other non-zero code.
        int code = JsonUtil.getInt(
            json,
            "",
            -1);

        if (code != 0) {
            // 服务器返回非 0 业务码，终止更新
            SyncLock.getInstance().unlock();
            return;
        }

        // When this object is absent, the recovery branch below runs instead of a new download.
        JSONObject offersJson = JsonUtil.getObject( json, "", (JSONObject) null);

        if (offersJson == null) {

            if (isOffersDirReady(context)) {
                // 本地资源目录已存在且服务器未给出新配置
                SyncLock.getInstance().unlock();
                return;
            }

            // This stays true unless a saved URL exists and the downloader accepts it. Any
            // exception, including an IOException from getInstance, also leaves it true.
            boolean isNeedRefresh = true;

            try {
                // 本地目录缺失时按上次保存的下载地址重新下载
                String savedConfig = CacheStore.get(context, DownloadSettings.getUrlKey(context), null);

                if (!net.youmi.android.sdk.base.utils.TextUtil.isEmpty(savedConfig)    // 缓存存在
                    && ZipPackageDownloader.getInstance(context).download(savedConfig)    // 开始下载
                ) {
                    // The download was accepted, so the lock is deliberately left held for the
                    // downloader callbacks.
                    isNeedRefresh = false;
                }
            } catch (Throwable e) {

            }

            // Blanking the version means the next fetchConfig signs its request without the old
            // version.
            if (isNeedRefresh) {
                // 清空本地记录的版本号
                CacheStore.put(context, DownloadSettings.getVersionKey(context), "", -1L);

                SyncLock.getInstance().unlock();
            }

            return;
        }

        // A missing version yields 0, and persistState does not store a version of 0.
        int remoteVersion = JsonUtil.getInt( offersJson,"".trim()+"",0);

        String packageUrl = JsonUtil.getString( offersJson, "", (String) null);

        // If the MD5 is missing or empty, verifyFile rejects the file unless debug mode is on.
        String expectedMd5 = JsonUtil.getString( offersJson, "", (String) null);

        // 向下载器传递版本号与 md5 后开始下载
        try {

            // Version and MD5 are kept on the singleton before download because verifyFile and
            // persistState read them later.
            ZipPackageDownloader.getInstance(context).setVersion(remoteVersion);

            ZipPackageDownloader.getInstance(context).setExpectedMd5(expectedMd5);

            // A false return means no download started, so the lock is freed here. A true return
            // leaves it to the callbacks.
            if (!ZipPackageDownloader.getInstance(context).download(packageUrl)) {
                SyncLock.getInstance().unlock();
            }
        } catch (Throwable e) {

            SyncLock.getInstance().unlock();
        }
    }

    /**
     * <p>调用远端接口获取配置，最多请求三次，仍失败时返回空结果。</p>
     *
     * @param context Android 上下文
     * @return 配置 JSON 字符串，或空结果
     */
    private static String fetchConfig(Context context) {

        // Stays null if building the request throws. Otherwise it holds the last response, which
        // may be empty after three failed attempts.
        String result = null;

        try {
            // 用当前版本号生成签名并拼装接口地址
            final int requestCode = 533;

            // The stored version, or an empty string when none is stored, feeds the signature
            // below.
            String currentVersion = CacheStore.get(context, DownloadSettings.getVersionKey(context), "");

            StringBuffer signBuilder = new StringBuffer(512);
            // The digest covers a fixed prefix followed by the version, so a blanked version
            // changes the signature passed to UrlBuilder.
            String sign = TextDigest.digest(signBuilder.append("".trim() + "").append(currentVersion).toString());

            String realUrl = net.youmi.android.sdk.core.net.url.UrlBuilder.build(context, net.youmi.android.offers.config.OffersEndpoints.getConfigUrl(), sign, requestCode);

            RequestOptions request = new RequestOptions();

            request.setTag("");

            request.setExtra(OffersConfig.getRequestTag());

            request.setCode(requestCode);

            // The attempts run back to back with no pause between them.
            for (int i = 0; i < 3; i++) {
                // 最多重试三次，直到拉取到非空内容
                result = net.youmi.android.sdk.util.http.HttpRequester.request(context, realUrl, request);

                if (!net.youmi.android.sdk.base.utils.TextUtil.isEmpty(result)) {

                    // 取到非空内容，提前结束重试
                    break;
                }
            }
        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * <p>判断本地资源目录是否已经存在。</p>
     *
     * @param context Android 上下文
     * @return 目录是否存在
     */
    static boolean isOffersDirReady(Context context) {

        // Any exception while resolving the path counts as not ready, which makes callers fetch
        // again.
        boolean ready = false;

        try {

            File productDir = new File(DownloadSettings.getProductDir(context));

            // A plain file at that path does not count as ready.
            ready = productDir.exists() && productDir.isDirectory();
        } catch (Throwable e) {

        }

        return ready;
    }
}
