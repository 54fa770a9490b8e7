/*
 * Maps each url to a file under the app cache's web_image_cache folder and decodes that file on
 * demand; WebImage downloads into the same file on a miss.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;

import java.io.File;

/**
 * Downloaded images, one file per url in the app's cache folder.
 */
public class WebImageCache {
    private final File mDir;

    public WebImageCache(Context context) {
        mDir = new File(context.getCacheDir(), "web_image_cache");
    }

    File file(String url) {
        return new File(mDir, ProxyVideoCacheManager.name(url));
    }

    Bitmap get(String url) {
        File file = file(url);
        // No file gives null at once; a file BitmapFactory cannot decode also gives null.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void clear() {
        ProxyVideoCacheManager.delete(mDir);
    }
}
