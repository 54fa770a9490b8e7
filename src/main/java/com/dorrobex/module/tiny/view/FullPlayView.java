/*
 * Builds the live-room layer as one full-size FrameLayout over the player, hidden until
 * showLiveControlls, and fills its widgets from the JSON the live calls pass in. The anchor label
 * sits top left, the members row top right, the gift banner and the hongbao at middle left and
 * right, and the message list at bottom left. Taps on the anchor label and on the hongbao text go
 * back to the script through action as "user" and "hongbao".
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feed with the live room's layer (zbPlay): messages, danmaku, a gift banner, the members
 * row, a hongbao with its progress and the anchor's info.
 */
public class FullPlayView extends FullBaseView {
    private static final int WRAP = LayoutParams.WRAP_CONTENT;
    /**
     * Parent of every live widget, so one visibility switch shows or hides the whole layer.
     */
    private final FrameLayout mLive;
    private final LinearLayout mMessages;
    private final LinearLayout mMembers;
    private final TextView mGift;
    private final TextView mUser;
    private final LinearLayout mHongbao;
    private final TextView mHongbaoText;
    private final ProgressBar mHBProgress;

    public FullPlayView(Context context) {
        super(context);
        mLive = new FrameLayout(context);
        mLive.setVisibility(GONE);
        // Added after everything the super constructors add, so it draws over those views.
        addView(mLive, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mUser = label(context, "");
        mUser.setBackgroundColor(0x99000000);
        mUser.setVisibility(GONE);
        mUser.setOnClickListener(v -> action("user"));
        mLive.addView(mUser, new LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.START));
        mMembers = new LinearLayout(context);
        mLive.addView(mMembers, new LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.END));
        mGift = label(context, "");
        mGift.setBackgroundColor(0xCCE65100);
        mGift.setVisibility(GONE);
        mLive.addView(mGift, new LayoutParams(WRAP, WRAP, Gravity.CENTER_VERTICAL | Gravity.START));
        mHongbao = new LinearLayout(context);
        mHongbao.setOrientation(LinearLayout.VERTICAL);
        mHongbao.setVisibility(GONE);
        mHongbaoText = label(context, "Hongbao");
        mHongbaoText.setBackgroundColor(0xFFC62828);
        mHongbaoText.setTextColor(0xFFFFD54F);
        mHongbaoText.setOnClickListener(v -> action("hongbao"));
        mHongbao.addView(mHongbaoText);
        // A horizontal bar; ProgressBar's default range is 0 to 100.
        mHBProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mHongbao.addView(mHBProgress);
        mLive.addView(mHongbao, new LayoutParams(WRAP, WRAP, Gravity.CENTER_VERTICAL | Gravity.END));
        mMessages = new LinearLayout(context);
        mMessages.setOrientation(LinearLayout.VERTICAL);
        LayoutParams bottom = new LayoutParams(WRAP, WRAP, Gravity.BOTTOM | Gravity.START);
        // Keeps the message list 48dp up from the bottom edge.
        bottom.bottomMargin = UZUtility.dipToPix(48);
        mLive.addView(mMessages, bottom);
    }

    /** Adds "name: text" to the messages list (the last 20 stay). */
    @Override
    public void sendLiveMessage(JSONObject params, UZModuleContext moduleContext) {
        mMessages.addView(label(getContext(), params.optString("name", "") + ": " + params.optString("text", "")));
        // Example: the 21st message pushes the count to 21 and removes the oldest at index 0,
        // leaving the latest 20.
        if (mMessages.getChildCount() > 20) {
            mMessages.removeViewAt(0);
        }
    }

    @Override
    public void sendLiveDanmaku(JSONObject params) {
        addDanmaku(params.optString("text", ""), params.optBoolean("isSelf", false));
    }

    /** Shows "name gift xcount" in the gift banner. */
    @Override
    public void sendLiveGift(JSONObject params, UZModuleContext moduleContext) {
        // Example: {name: "A", gift: "rose", count: 3} gives "A rose x3"; without count the text
        // ends in " x1".
        mGift.setText(params.optString("name", "") + " " + params.optString("gift", "") + " x" + params.optInt("count", 1));
        mGift.setVisibility(VISIBLE);
    }

    /** Each member (an object with a name, or a plain name) in the members row. */
    @Override
    public void sendLiveMembers(JSONArray members) {
        // The row is rebuilt from scratch on each call.
        mMembers.removeAllViews();
        for (int i = 0; i < members.length(); i++) {
            Object member = members.opt(i);
            // A non-object entry is shown as its string form, so 42 gives "42".
            String name = member instanceof JSONObject ? ((JSONObject) member).optString("name", "") : String.valueOf(member);
            mMembers.addView(label(getContext(), name));
        }
    }

    /** 1 shows the hongbao, 2 shows it opened, 3 hides it. */
    @Override
    public void hongbaoAction(int action) {
        // Any other value, such as 0, 3 or 7, hides it; the text goes back to "Hongbao" for
        // everything except 2.
        mHongbao.setVisibility(action == 1 || action == 2 ? VISIBLE : GONE);
        mHongbaoText.setText(action == 2 ? "Opened" : "Hongbao");
    }

    @Override
    public void setHBProgress(int progress) {
        // ProgressBar clamps the value into its range.
        mHBProgress.setProgress(progress);
    }

    /** Shows the anchor's name; no userInfo hides it. */
    @Override
    public void updateUserInfo(JSONObject userInfo) {
        // The label is tappable only while visible, so a null userInfo also removes the "user"
        // tap.
        mUser.setVisibility(userInfo == null ? GONE : VISIBLE);
        mUser.setText(userInfo == null ? "" : userInfo.optString("name", ""));
    }

    @Override
    public void showLiveControlls() {
        mLive.setVisibility(VISIBLE);
    }

    @Override
    public void hideLiveControlls() {
        mLive.setVisibility(GONE);
    }
}
