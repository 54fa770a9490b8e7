/*
 * Prefetches whole video files into the cache folder, up to three downloads at a time, keyed by
 * url. A url is skipped when its finished file exists or a task for it is already tracked. Each
 * task removes its own map entry when it ends, whether it succeeded or failed. getPlayUrl returns
 * the local path only after ProxyVideoCacheManager has renamed the completed file into place, so a
 * half-downloaded file is never handed out.
 */
package com.dorrobex.module.tiny.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Downloads videos into a cache folder in the background, one task per url.
 */
public class PreloadManager {
    private static PreloadManager sInstance;
    private final File mDir;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * The map is how removePreloadTask finds a queued or running task to cancel.
     */
    private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<>();

    public PreloadManager(File dir) {
        mDir = dir;
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager(ProxyVideoCacheManager.getCacheDir(context));
        }
        return sInstance;
    }

    /**
     * position appears only in the failure log.
     */
    public void addPreloadTask(final String url, int position) {
        final File file = file(url);
        if (file.exists() || mTasks.containsKey(url)) {
            return;
        }
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                ProxyVideoCacheManager.download(url, file);
            } catch (IOException e) {
                Log.w("PreloadManager", "preload " + position + " failed: " + e);
            } finally {
                mTasks.remove(url);
            }
        }, null);
        mTasks.put(url, task);
        mExecutor.execute(task);
    }

    public void removePreloadTask(String url) {
        Future<?> task = mTasks.remove(url);
        if (task != null) {
            // cancel(true) interrupts a running download, which checks the interrupt between reads
            // and deletes its partial file.
            task.cancel(true);
        }
    }

    /** The local file once it is complete, else the url itself. */
    public String getPlayUrl(String url) {
        File file = file(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public void removeCache(Context context, String url) {
        removePreloadTask(url);
        // The task is cancelled first so that a running download stops writing; then the finished
        // file, if any, is removed.
        file(url).delete();
    }

    private File file(String url) {
        return new File(mDir, ProxyVideoCacheManager.name(url));
    }
}
