/*
 * Chained setters write static fields, so the save folder and debug logging apply process-wide,
 * whichever instance set them. M3U8Downloader reads both at call time for every download, path
 * lookup and log line.
 */
package com.dorrobex.module.tiny.cache.m3u8;

import android.content.Context;

public class M3U8DownloaderConfig {
    private static String sSaveDir;
    private static boolean sDebugMode;

    public static M3U8DownloaderConfig build(Context context) {
        return new M3U8DownloaderConfig();
    }

    public M3U8DownloaderConfig setSaveDir(String saveDir) {
        sSaveDir = saveDir;
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
        return this;
    }

    static String getSaveDir() {
        return sSaveDir;
    }

    static boolean isDebugMode() {
        return sDebugMode;
    }
}
