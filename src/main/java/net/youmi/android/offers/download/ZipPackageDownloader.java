/*
 * Singleton downloader for the offers zip package, built on the SDK base downloader and reporting
 * every task as not resumable. fetchOffers sets the expected version and MD5 and then starts a
 * download. verifyFile checks the file against that MD5. On a complete or cached task,
 * installPackage copies the file to a temp zip and unzips it into a temp directory, leaving the
 * final move to ZipExtractCallback. Version and MD5 stay in instance fields until persistState
 * writes them, with the URL, to CacheStore after a successful move. Failures in installPackage and
 * onTaskFailed release the shared SyncLock here.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.youmi.android.offers.download.cache.CacheStore;
import net.youmi.android.sdk.base.download.config.DownloadConfig;
import net.youmi.android.sdk.base.io.FileUtil;
import net.youmi.android.sdk.base.io.ZipUtil;
import net.youmi.android.sdk.core.task.state.sync.SyncLock;

/**
 * <p>
 * 基于通用下载器的资源包下载器。
 * 该类负责校验 MD5、解压 Zip 以及更新版本状态。
 * </p>
 */
public class ZipPackageDownloader
        extends net.youmi.android.sdk.base.download.BaseDownloader {


    /** Application 级别的单例对象 */
    private static ZipPackageDownloader instance;

    /** Application 级上下文 */
    private static Context appContext;

    /** 服务端声明的目标版本号 */
    private int version = 0;

    /** 服务端声明的目标 MD5 */
    private String expectedMd5;

    /**
     * <p>通过给定的配置对象初始化下载器。</p>
     */
    public ZipPackageDownloader(Context context, DownloadConfig downloadConfig)
            throws IOException {

        super(context, downloadConfig);

        // The application context goes into a static field, so persistState and the cleanup
        // helpers use it rather than the caller's context.
        appContext = context.getApplicationContext();
    }

    /**
     * <p>获取全局单例，延迟创建。</p>
     *
     * @param context 任意上下文，内部会转换为应用级上下文
     * @return 唯一的下载器实例
     */
    public synchronized static ZipPackageDownloader getInstance(Context context)
            throws IOException {

        // The instance is created lazily under the class lock. An IOException from construction
        // propagates and leaves instance null, so the next call tries again.
        if (instance == null) {

            Context tempAppContext = context.getApplicationContext();

            // 生成下载配置并创建实例
            DownloadConfig config = net.youmi.android.sdk.core.storage.config.DownloadConfigFactory.create(tempAppContext, 1);

            instance = new ZipPackageDownloader(tempAppContext, config);

        }

        return instance;
    }

    /**
     * <p>记录本次远端版本号，后续回调会写入缓存。</p>
     */
    public void setVersion(int version) {

        this.version = version;
    }

    /**
     * <p>设置服务端返回的目标 MD5，用于校验下载文件。</p>
     */
    public void setExpectedMd5(String expectedMd5) {

        this.expectedMd5 = expectedMd5;

    }

    /**
     * <p>删除存在的文件或目录，不存在时视为成功。</p>
     */
    boolean clearFile(File file) {

        // Returns true for a null or absent file, otherwise the result of FileUtil.delete, so
        // callers treat "already gone" as success.
        return file != null && file.exists() ? FileUtil.delete(file) : true;
    }

    /**
     * 删除临时目录、临时 zip 与资源目录
     *
     * @param delOrigin 是否同时删除下载得到的原始文件
     * @param delZip 未使用
     * @return 全部删除成功时返回 true
     */
    private boolean clearStaleFiles(
            net.youmi.android.sdk.base.download.task.DownloadTask info,
            boolean delOrigin,
            boolean delZip) {

        // Each removal result is held separately, so all deletions are attempted even if an
        // earlier one fails.
        boolean tempReady = clearFile(new File(
                DownloadSettings.getTempDir(appContext)));

        boolean zipReady = clearFile(new File(DownloadSettings.getTempDir(appContext)
                + ".zip"));

        boolean productReady = clearFile(new File(
                DownloadSettings.getProductDir(appContext)));

        // The downloaded file itself is removed only when delOrigin is set.
        boolean originReady = delOrigin ? clearFile(info.getFile()) : true;

        return originReady && zipReady && tempReady && productReady;
    }

    /**
     * <p>解压并移动目录成功后，把版本号、md5 与下载地址写入本地缓存。</p>
     */
    void persistState(String url) {

        // A version of 0, the default and the value for a missing field, is not written, so the
        // stored value is left as it is.
        if (version != 0) {

            CacheStore.put(appContext,
                    DownloadSettings.getVersionKey(appContext),
                    Integer.toString(version),
                    -1L);
        }

        // The MD5 and the URL are each written only when non-empty.
        if (!net.youmi.android.sdk.base.utils.TextUtil.isEmpty(expectedMd5)) {

            CacheStore.put(appContext,
                    DownloadSettings.getMd5Key(appContext),
                    expectedMd5,
                    -1L);
        }

        // The URL saved here is what fetchOffers replays when the server sends no offers object
        // and the product directory is missing.
        if (!net.youmi.android.sdk.base.utils.TextUtil.isEmpty(url)) {

            CacheStore.put(appContext,
                    DownloadSettings.getUrlKey(appContext),
                    url,
                    -1L);
        }

    }

    /**
     * <p>把下载文件复制为临时 zip 并解压到临时目录，落地由回调完成。</p>
     */
    private synchronized void installPackage(
            net.youmi.android.sdk.base.download.task.DownloadTask info) {

        final File originFile = info.getFile();

        final File outFile = new File(DownloadSettings.getProductDir(appContext));

        final File tempFile = new File(DownloadSettings.getTempDir(appContext));

        final File zipFile = new File(
                tempFile.getAbsolutePath() + ".zip");

        // Leftovers from an earlier run are removed first. If either cannot be deleted, the
        // install is abandoned and the lock released.
        boolean delZipRet = clearFile(zipFile);

        boolean delTempDirRet = clearFile(tempFile);

        if (!delZipRet || !delTempDirRet) {

            SyncLock.getInstance().unlock();
            return;
        }

        // The unzip works on a copy, so the original download stays intact. The callback deletes
        // the copy afterwards and deletes the original only in debug mode.
        boolean isCopied = FileUtil.copy(originFile,
                FileUtil.prepareTarget( zipFile));

        if (!isCopied) {

            SyncLock.getInstance().unlock();
            return;
        }

        // Recorded and passed to the callback, which keeps it as startTime.
        final long startAt = System.currentTimeMillis();

        // The lock stays held here, and ZipExtractCallback releases it in onComplete or onError.
        ZipUtil.unzip(zipFile, tempFile.getAbsolutePath(),
                new ZipExtractCallback(this, startAt, outFile, tempFile, info, originFile, zipFile), false);

    }

    @Override
    protected void onTaskStart(net.youmi.android.sdk.base.download.task.DownloadTask info) {

    }

    @Override
    protected void onTaskStop(net.youmi.android.sdk.base.download.task.DownloadTask info) {

    }

    @Override
    protected void onTaskCancel(net.youmi.android.sdk.base.download.task.DownloadTask info) {

    }

    /**
     * Cached and completed tasks both go straight to installPackage.
     */
    @Override
    protected void onTaskCached(net.youmi.android.sdk.base.download.task.DownloadTask info) {

        installPackage(info);

    }

    @Override
    protected void onTaskComplete(net.youmi.android.sdk.base.download.task.DownloadTask info) {

        // 下载完毕

        installPackage(info);

    }

    @Override
    protected void onTaskFailed(net.youmi.android.sdk.base.download.task.DownloadTask info) {

        // A download failure ends the flow, so the lock taken in fetchOffers is freed.
        SyncLock.getInstance().unlock();

    }

    @Override
    protected void onTaskProgress(net.youmi.android.sdk.base.download.task.DownloadTask info,
                     long downloaded,
                     long speed,
                     int total,
                     long costTime) {

    }

    @Override
    public boolean isResumable(net.youmi.android.sdk.base.download.task.DownloadTask info) {

        return false;
    }

    /**
     * Outside debug mode, a file passes only when a non-empty expected MD5 equals the file's
     * digest.
     */
    @Override
    public boolean verifyFile(net.youmi.android.sdk.base.download.task.DownloadTask info) {

        boolean result = true;

        if (DownloadSettings.debug == true) {

            // 调试模式下不校验 MD5
            result = true;

        } else {

            String outerMd5 = expectedMd5;

            String innerMd5 = null;

            if (!net.youmi.android.sdk.base.utils.TextUtil.isEmpty(outerMd5)) {

                innerMd5 = net.youmi.android.sdk.base.digest.FileDigest.digest(info.getFile());

                if (outerMd5.equals(innerMd5)) {

                    result = true;
                    return result;

                }
            }

            // On an empty expected MD5 or a mismatch, this also removes the existing product
            // directory. A later startup check then finds it missing and fetches again.
            clearStaleFiles(info, true, true);

            // Both digests are reported; the file digest is null when no expected MD5 was set.
            net.youmi.android.sdk.util.report.Diagnostics.report(net.youmi.android.offers.config.OffersConfig.getReportTag(), outerMd5, innerMd5);

            result = false;
        }

        return result;
    }

}
