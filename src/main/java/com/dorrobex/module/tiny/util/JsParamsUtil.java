/*
 * Keeps one process-wide singleton that stores a Typeface and converts a script call's optional
 * rect object into pixels. x and y default to 0 dp. w and h default to -1, which resolves to the
 * full display width or height in pixels.
 */
package com.dorrobex.module.tiny.util;

import android.content.Context;
import android.graphics.Typeface;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * Reads a call's rect {x, y, w, h} (dp) as pixels, and keeps the typeface that setTTF chose.
 */
public class JsParamsUtil {
    private static JsParamsUtil sInstance;
    private Typeface mTypeface;

    public static synchronized JsParamsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new JsParamsUtil();
        }
        return sInstance;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public int x(UZModuleContext moduleContext) {
        return rect(moduleContext, "x", 0, 0);
    }

    public int y(UZModuleContext moduleContext) {
        return rect(moduleContext, "y", 0, 0);
    }

    public int w(UZModuleContext moduleContext, Context context) {
        return rect(moduleContext, "w", -1, context.getResources().getDisplayMetrics().widthPixels);
    }

    public int h(UZModuleContext moduleContext, Context context) {
        return rect(moduleContext, "h", -1, context.getResources().getDisplayMetrics().heightPixels);
    }

    /** The rect's value (dp) in pixels, or pixels when the value is -1. */
    private int rect(UZModuleContext moduleContext, String name, int def, int pixels) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        // A missing rect or a missing key gives the default: {x: 10} yields w equal to
        // widthPixels.
        int dp = rect == null ? def : rect.optInt(name, def);
        // Only -1 is treated specially; any other value, negatives included, goes through
        // dipToPix.
        return dp == -1 ? pixels : UZUtility.dipToPix(dp);
    }
}
