/*
 * One M3U8Downloader job: its source url and progress, written by the download thread.
 */
package com.dorrobex.module.tiny.cache.m3u8.bean;

public class M3U8Task {
    private final String mUrl;
    /**
     * Volatile so listeners on other threads read the latest value.
     */
    private volatile float mProgress;

    public M3U8Task(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /** From 0 to 1. */
    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
}
