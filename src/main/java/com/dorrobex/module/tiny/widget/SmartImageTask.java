/*
 * Runs one WebImage load on an executor the caller supplies and delivers the result to the main
 * thread through the completion handler. The handler is read on the main thread when the result
 * arrives, so it must be set before then; with no handler the bitmap is dropped.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

/**
 * Loads a WebImage off the main thread and hands the bitmap (null on failure) to the main thread.
 */
public class SmartImageTask implements Runnable {

    public interface OnCompleteHandler {
        void onComplete(Bitmap bitmap);
    }

    private final Context mContext;
    private final WebImage mImage;
    private OnCompleteHandler mHandler;

    public SmartImageTask(Context context, WebImage image) {
        // Keeps the application context, so a queued task does not hold an Activity.
        mContext = context.getApplicationContext();
        mImage = image;
    }

    public void setOnCompleteHandler(OnCompleteHandler handler) {
        mHandler = handler;
    }

    public void executeOn(ExecutorService executorService) {
        executorService.execute(this);
    }

    @Override
    public void run() {
        final Bitmap bitmap = mImage.getBitmap(mContext);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mHandler != null) {
                mHandler.onComplete(bitmap);
            }
        });
    }
}
