package com.ox.player.exo;

import android.content.Context;

import com.dorrobex.module.tiny.cache.PreloadManager;
import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;

import java.io.File;

/**
 * The Exo cache: a url plays from its cached copy once that is complete, and is copied there
 * while it plays from the network.
 */
public class ExoMediaSourceHelper {
    private static ExoMediaSourceHelper sInstance;
    private final File mDir;
    private final PreloadManager mCache;

    private ExoMediaSourceHelper(Context context) {
        mDir = new File(context.getCacheDir(), "exo-cache");
        mCache = new PreloadManager(mDir);
    }

    public static synchronized ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoMediaSourceHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getPlayUrl(String url) {
        String playUrl = mCache.getPlayUrl(url);
        if (playUrl.equals(url) && url.startsWith("http")) {
            mCache.addPreloadTask(url, 0);
        }
        return playUrl;
    }

    public void clearCache() {
        ProxyVideoCacheManager.delete(mDir);
    }
}
