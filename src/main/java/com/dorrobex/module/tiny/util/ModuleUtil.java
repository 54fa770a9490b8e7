/*
 * Builds VideoInfoModel lists from a script call's data array and encodes a Bitmap as Base64 PNG
 * text. Both list getters share one parser, so the embedded player's playlist and the feed items
 * are read the same way.
 */
package com.dorrobex.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ModuleUtil {

    /** The embedded player's playlist: the call's data array. */
    public static List<VideoInfoModel> getfixdList(UZModuleContext moduleContext) {
        return getdbList(moduleContext);
    }

    /** The feed's items: the call's data array, read as updateDataAtIndex reads one item. */
    public static List<VideoInfoModel> getdbList(UZModuleContext moduleContext) {
        List<VideoInfoModel> list = new ArrayList<>();
        // With no data array the loop does not run and the list is empty.
        JSONArray data = moduleContext.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // A missing url becomes "", which passes through unchanged.
            String url = item.optString("url", "");
            list.add(new VideoInfoModel(item.optString("title", ""), item.optString("thumb", ""),
                    url.startsWith("widget") ? moduleContext.makeRealPath(url) : url, false,
                    item.optInt("screenScale", 0), item.optString("index", ""), item.optString("vid", ""),
                    item.optString("uid", ""), false));
        }
        return list;
    }

    public static String base64String(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // PNG keeps every pixel exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // NO_WRAP gives one line with no line breaks, so the text can go straight into a JSON
            // value.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
