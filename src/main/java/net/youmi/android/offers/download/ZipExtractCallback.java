/*
 * Unzip listener that finishes installPackage. On completion it replaces the product directory
 * with the freshly extracted temp directory and records the install state on the owning
 * downloader. It then releases the SyncLock and deletes the working zip copy. Only onComplete and
 * onError act, and both release the lock, so the lock taken by fetchOffers is freed whichever way
 * extraction ends.
 */
package net.youmi.android.offers.download;

import java.io.File;

import net.youmi.android.sdk.base.io.callback.UnzipListener;
import net.youmi.android.sdk.core.task.state.sync.SyncLock;

/**
 * <p>
 * 负责处理 ZipPackageDownloader.installPackage 阶段的解压回调。
 * </p>
 */
class ZipExtractCallback implements UnzipListener {

    final ZipPackageDownloader owner;
    final long startTime;
    final File targetDir;
    final File tempDir;
    final net.youmi.android.sdk.base.download.task.DownloadTask packageInfo;
    final File originFile;
    final File zipFile;

    /**
     * <p>记录关键路径与包信息，供回调落地目录与清理文件。</p>
     */
    ZipExtractCallback(ZipPackageDownloader owner,
                       long startTime,
                       File targetDir,
                       File tempDir,
                       net.youmi.android.sdk.base.download.task.DownloadTask packageInfo,
                       File originFile,
                       File zipFile) {
        this.owner = owner;
        this.startTime = startTime;
        this.targetDir = targetDir;
        this.tempDir = tempDir;
        this.packageInfo = packageInfo;
        this.originFile = originFile;
        this.zipFile = zipFile;
    }

    @Override
    public void onStart() {
        // start 回调无需处理
    }

    @Override
    public void onProgress(int percent) {
        // 进度回调无需处理
    }

    /**
     * <p>解压完成后把临时目录移动为资源目录、写入缓存并清理临时文件。</p>
     */
    @Override
    public void onComplete(int totalCount, int count) {
        // The old product directory is deleted first so renameTo can move the temp directory into
        // its place. If that deletion fails, or the temp directory is missing, nothing is moved.
        if (owner.clearFile(targetDir) && tempDir != null && tempDir.exists() && tempDir.isDirectory()) {

            // State is persisted only after a successful rename, so a failed move leaves the
            // stored version, MD5 and URL unchanged.
            if (tempDir.renameTo(targetDir)) {
                // 移动成功后写入本次更新的缓存信息
                owner.persistState(packageInfo.getUrl());
            }

            net.youmi.android.sdk.core.files.access.PathHelper.refresh(targetDir.getAbsolutePath());
        }

        // The lock is released whether or not the move worked.
        SyncLock.getInstance().unlock();

        // 调试模式下删除下载得到的原始文件
        if (DownloadSettings.debug) {
            owner.clearFile(originFile);
        }

        // The working zip copy is always deleted, while the original download is deleted only in
        // debug mode.
        owner.clearFile(zipFile);
    }

    /**
     * <p>解压失败时释放锁。</p>
     */
    @Override
    public void onError() {
        SyncLock.getInstance().unlock();
    }
}
