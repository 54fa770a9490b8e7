/*
 * Gets a url's bitmap by reading its WebImageCache file first and, on a miss, downloading into
 * that file and decoding it. The work is blocking I/O; SmartImageTask calls it on a worker thread.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;

import java.io.IOException;

/**
 * An image at a url: from the web image cache, else downloaded into it.
 */
public class WebImage {
    private final String mUrl;

    public WebImage(String url) {
        mUrl = url;
    }

    public Bitmap getBitmap(Context context) {
        WebImageCache cache = new WebImageCache(context);
        Bitmap bitmap = cache.get(mUrl);
        if (bitmap == null) {
            try {
                ProxyVideoCacheManager.download(mUrl, cache.file(mUrl));
                bitmap = cache.get(mUrl);
            } catch (IOException e) {
                // A failed download is logged and null is returned.
                Log.w("WebImage", mUrl + ": " + e);
            }
        }
        return bitmap;
    }
}
