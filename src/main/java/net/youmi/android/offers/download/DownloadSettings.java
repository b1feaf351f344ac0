/*
 * Builds, from a Context, the cache key names and directory paths used for the offers resource
 * package. Each key is the app's package name plus a fixed suffix, so every app gets its own keys.
 */
package net.youmi.android.offers.download;

import android.content.Context;

import java.io.File;

/**
 * <p>
 * 资源包下载的设置：调试开关、缓存键名，以及资源目录与临时目录。
 * 两个目录都在应用的 files 目录下（同一文件系统），安装时可以直接 renameTo。
 * </p>
 */
public final class DownloadSettings {

    /** 调试模式：不校验 MD5，安装后删除下载得到的原始文件 */
    public static boolean debug = false;

    /**
     * <p>上次资源包下载地址的缓存键。</p>
     */
    public static String getUrlKey(Context context) {

        // For a package named a.b this yields "a.b.offers.url"; the version and md5 keys follow
        // the same pattern.
        return context.getPackageName() + ".offers.url";
    }

    /**
     * <p>已安装版本号的缓存键，值为版本号文本，清空时为 ""。</p>
     */
    public static String getVersionKey(Context context) {

        return context.getPackageName() + ".offers.version";
    }

    /**
     * <p>已安装资源包 md5 的缓存键。</p>
     */
    public static String getMd5Key(Context context) {

        return context.getPackageName() + ".offers.md5";
    }

    /**
     * <p>资源目录的绝对路径。</p>
     */
    public static String getProductDir(Context context) {

        return new File(context.getFilesDir(), "offers").getAbsolutePath();
    }

    /**
     * <p>解压用临时目录的绝对路径（临时 zip 为其后加 ".zip"）。</p>
     */
    public static String getTempDir(Context context) {

        // This only computes the path; the offers_temp folder itself is not created here.
        return new File(context.getFilesDir(), "offers_temp").getAbsolutePath();
    }
}
