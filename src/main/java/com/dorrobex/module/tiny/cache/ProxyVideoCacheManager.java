/*
 * Maps urls to cache file names, lists and clears the cache folder, and performs the blocking
 * download that PreloadManager and M3U8Downloader both use. getCaches reports finished files only,
 * as JSON objects holding name, path and size. delete walks a tree depth-first, so each folder is
 * already empty when its own delete runs.
 */
package com.dorrobex.module.tiny.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The video cache folder, and the one download-to-file routine that every cache uses: a file is
 * written beside its name as ".part" and only renamed once complete, so a partial file never counts.
 */
public class ProxyVideoCacheManager {
    private static final String PART = ".part";

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    public static void clearAllCache(Context context) {
        delete(getCacheDir(context));
    }

    public static JSONArray getCaches(Context context) {
        JSONArray caches = new JSONArray();
        File[] files = getCacheDir(context).listFiles();
        // listFiles returns null when the folder does not exist yet, and the result is then an
        // empty array.
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().endsWith(PART)) {
                try {
                    JSONObject one = new JSONObject();
                    one.put("name", files[i].getName());
                    one.put("path", files[i].getAbsolutePath());
                    one.put("size", files[i].length());
                    caches.put(one);
                } catch (JSONException ex) {

                }
            }
        }
        return caches;
    }

    /** The file name that a url is cached under (from its MD5). */
    public static String name(String url) {
        // nameUUIDFromBytes builds a type 3 UUID from the MD5 of the bytes, so the same url always
        // maps to the same 36-character, filesystem-safe name.
        return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Downloads url into file; an interrupt stops it and leaves no file. */
    public static void download(String url, File file) throws IOException {
        // Creates the cache or per-stream folder the first time it is used.
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + PART);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            // Only 2xx passes: 206 / 100 is 2 and is accepted, while 404 / 100 is 4 and is
            // rejected.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                // Checked once per 8 KB block, so a cancel takes effect after the current read
                // returns.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException(url);
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any failure, interrupt included, removes the partial file before rethrowing.
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // The rename runs only after try-with-resources has closed the stream, so the named file
        // appears complete or not at all.
        if (!part.renameTo(file)) {
            throw new IOException("rename " + file);
        }
    }

    public static void delete(File file) {
        // For a plain file listFiles returns null, so only the final delete runs.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
