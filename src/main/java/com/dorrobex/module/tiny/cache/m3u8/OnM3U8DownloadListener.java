package com.dorrobex.module.tiny.cache.m3u8;

import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;

/** What a download tells; each method does nothing unless overridden. */
public abstract class OnM3U8DownloadListener {

    public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
    }

    public void onDownloadProgress(M3U8Task task) {
    }

    public void onDownloadSuccess(M3U8Task task) {
    }

    public void onDownloadError(M3U8Task task, Throwable error) {
    }
}
