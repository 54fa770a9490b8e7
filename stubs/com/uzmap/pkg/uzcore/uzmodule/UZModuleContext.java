// Stand-in for the APICloud engine's call context (the host): it wraps one script call's JSON and
// hands every answer to whoever made it. "close" only says whether the script's callback may close.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    public interface Answer {
        void onAnswer(JSONObject ret, boolean close);
    }

    private final JSONObject mParams;
    private final Answer mAnswer;

    public UZModuleContext(JSONObject params, Answer answer) {
        mParams = params;
        mAnswer = answer;
    }

    public String optString(String name, String def) {
        return mParams.optString(name, def);
    }

    public int optInt(String name, int def) {
        return mParams.optInt(name, def);
    }

    public long optLong(String name, long def) {
        return mParams.optLong(name, def);
    }

    public double optDouble(String name, double def) {
        return mParams.optDouble(name, def);
    }

    public boolean optBoolean(String name, boolean def) {
        return mParams.optBoolean(name, def);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public JSONObject asJSONObject() {
        return mParams;
    }

    public String makeRealPath(String path) {
        return path.startsWith("widget://") ? "file:///android_asset/widget/" + path.substring(9) : path;
    }

    public void success(JSONObject ret, boolean close) {
        mAnswer.onAnswer(ret, close);
    }
}
