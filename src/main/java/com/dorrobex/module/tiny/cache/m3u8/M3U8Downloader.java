/*
 * Runs each HLS download as a tracked task on a cached thread pool, keyed by url, so a second
 * request for a running url is ignored. run fetches the playlist and follows the first variant of
 * a master playlist. It then walks the lines in order: a key line gets its URI downloaded and
 * rewritten to keyN.key, a segment line is downloaded as N.ts and replaced by that name, and every
 * other line is copied. The rewritten text is saved as local.m3u8 only after all downloads
 * succeed, so that file marks a finished folder.
 */
package com.dorrobex.module.tiny.cache.m3u8;

import android.util.Log;

import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads an HLS stream into its own folder under the save dir: each segment and key, and a
 * local playlist that names them relatively.
 */
public class M3U8Downloader {
    private static final String LOCAL = "local.m3u8";
    /**
     * Captures the quoted URI value; the group's start and end are used to splice in the local
     * name.
     */
    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]+)\"");
    private static M3U8Downloader sInstance;
    /**
     * A cached pool gives every active url its own thread, with no cap.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<>();
    private volatile OnM3U8DownloadListener mListener;

    public static synchronized M3U8Downloader getInstance() {
        if (sInstance == null) {
            sInstance = new M3U8Downloader();
        }
        return sInstance;
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        mListener = listener;
    }

    public void download(final String url) {
        if (mTasks.containsKey(url)) {
            return;
        }
        // Captured at request time, so a later setOnM3U8DownloadListener does not affect this
        // download.
        final OnM3U8DownloadListener listener = mListener;
        FutureTask<Void> task = new FutureTask<>(() -> {
            M3U8Task m3u8Task = new M3U8Task(url);
            try {
                run(m3u8Task, listener);
            } catch (IOException | RuntimeException e) {
                log("failed " + url + ": " + e);
                // An interrupt from cancel arrives as InterruptedIOException and is logged but not
                // reported as an error.
                if (!(e instanceof InterruptedIOException)) {
                    listener.onDownloadError(m3u8Task, e);
                }
            } finally {
                // Removed on every exit, so the same url can be downloaded again once this task
                // ends.
                mTasks.remove(url);
            }
        }, null);
        mTasks.put(url, task);
        mExecutor.execute(task);
    }

    private void run(M3U8Task task, OnM3U8DownloadListener listener) throws IOException {
        // The folder comes from the requested url, not from the variant, so getM3U8Path finds it
        // by the same url.
        File dir = dir(task.getUrl());
        String playlistUrl = task.getUrl();
        String[] lines = fetch(playlistUrl, new File(dir, "remote.m3u8"));
        // The bound keeps i + 1 valid. Only the first STREAM-INF is followed, and the fetched
        // variant is not searched for further variants.
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                playlistUrl = new URL(new URL(playlistUrl), lines[i + 1].trim()).toString();
                log("variant " + playlistUrl);
                lines = fetch(playlistUrl, new File(dir, "remote.m3u8"));
                break;
            }
        }
        // Segments are counted first so progress has a denominator: with 4 segments, the first
        // finished segment sets 0.25.
        int total = 0;
        for (String line : lines) {
            total += isSegment(line) ? 1 : 0;
        }
        StringBuilder local = new StringBuilder();
        int current = 0;
        int keys = 0;
        for (String line : lines) {
            Matcher key = KEY_URI.matcher(line);
            // A key tag without a URI, like any other tag, falls through and is copied unchanged.
            if (line.startsWith("#EXT-X-KEY") && key.find()) {
                String name = "key" + keys++ + ".key";
                ProxyVideoCacheManager.download(new URL(new URL(playlistUrl), key.group(1)).toString(), new File(dir, name));
                log("key " + name);
                line = line.substring(0, key.start(1)) + name + line.substring(key.end(1));
            } else if (isSegment(line)) {
                // Names follow playlist order, so the local playlist keeps the segment order.
                String name = current + ".ts";
                File file = new File(dir, name);
                ProxyVideoCacheManager.download(new URL(new URL(playlistUrl), line.trim()).toString(), file);
                current++;
                task.setProgress(current / (float) total);
                log("segment " + current + "/" + total);
                // Reports the size of the segment file just written.
                listener.onDownloadItem(task, file.length(), total, current);
                listener.onDownloadProgress(task);
                line = name;
            }
            local.append(line).append('\n');
        }
        Files.write(new File(dir, LOCAL).toPath(), local.toString().getBytes(StandardCharsets.UTF_8));
        log("done " + task.getUrl());
        listener.onDownloadSuccess(task);
    }

    private static boolean isSegment(String line) {
        // A non-blank line that does not start with # is a segment URI.
        return !line.trim().isEmpty() && !line.startsWith("#");
    }

    private static String[] fetch(String url, File file) throws IOException {
        ProxyVideoCacheManager.download(url, file);
        // The split handles both LF and CRLF line endings.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n");
    }

    private static File dir(String url) {
        return new File(M3U8DownloaderConfig.getSaveDir(), ProxyVideoCacheManager.name(url));
    }

    private static void log(String message) {
        if (M3U8DownloaderConfig.isDebugMode()) {
            Log.d("M3U8Downloader", message);
        }
    }

    /** The local playlist of a finished download. */
    public String getM3U8Path(String url) {
        // The path is built whether or not the download finished; only the file's existence shows
        // completion.
        return new File(dir(url), LOCAL).getAbsolutePath();
    }

    public void cancel(String url) {
        Future<?> task = mTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** Cancels the download and deletes its folder, in the background. */
    public void cancelAndDelete(final String url, final OnDeleteTaskListener listener) {
        // onStart runs on the caller's thread; the deletion and its result run on the pool.
        listener.onStart();
        cancel(url);
        mExecutor.execute(() -> {
            try {
                File dir = dir(url);
                ProxyVideoCacheManager.delete(dir);
                // delete reports no status, so whether the folder still exists decides between
                // onFail and onSuccess.
                if (dir.exists()) {
                    listener.onFail();
                } else {
                    listener.onSuccess();
                }
            } catch (RuntimeException e) {
                listener.onError(e);
            }
        });
    }
}
