/*
 * Reports cancelAndDelete: onStart first, then its background outcome.
 */
package com.dorrobex.module.tiny.cache.m3u8;

public interface OnDeleteTaskListener {
    void onStart();

    void onSuccess();

    void onFail();

    void onError(Throwable e);
}
