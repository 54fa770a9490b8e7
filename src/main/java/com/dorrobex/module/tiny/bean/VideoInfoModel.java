/*
 * Immutable value holder for one playlist or feed entry. Every field is final and set once by the
 * constructor, and the getters return the values as given.
 */
package com.dorrobex.module.tiny.bean;

/**
 * One item of a playlist or feed, as the script gives it; the views read no ad or live flag.
 */
public class VideoInfoModel {
    private final String mTitle;
    private final String mThumb;
    /**
     * As ModuleUtil builds it, a url starting with "widget" has already been turned into a real
     * path.
     */
    private final String mUrl;
    /**
     * Kept as the integer given; ModuleUtil supplies 0 when the item has none.
     */
    private final int mScreenScale;
    private final String mIndex;
    private final String mVid;
    private final String mUid;

    public VideoInfoModel(String title, String thumb, String url, boolean isAd, int screenScale, String index,
                          String vid, String uid, boolean isLive) {
        mTitle = title;
        mThumb = thumb;
        mUrl = url;
        mScreenScale = screenScale;
        mIndex = index;
        mVid = vid;
        mUid = uid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumb() {
        return mThumb;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getScreenScale() {
        return mScreenScale;
    }

    public String getIndex() {
        return mIndex;
    }

    public String getVid() {
        return mVid;
    }

    public String getUid() {
        return mUid;
    }
}
