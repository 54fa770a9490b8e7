/*
 * Turns touch flings and script calls into steps through the inherited playlist player. Each touch
 * reaches a GestureDetector before the children, and a mostly vertical fling moves the play
 * position by one. Stepping before the first item shows the "Refreshing..." label, which stays
 * until stopFresh, and sends "refresh" to the listener; stepping past the last item sends
 * "loadMore". List edits copy the current playlist, change the copy and hand it to updateAll
 * instead of restarting playback. Subclasses supply the live-room layer through the abstract
 * methods.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical feed, played by the (Ijk) player it is: a fling up plays the next item and a fling
 * down the one before; past the first item it asks "refresh", past the last "loadMore", through
 * its OnActionListener. Each item plays through the preload cache.
 */
public abstract class FullBaseView extends FixzPlayView {
    /**
     * Made visible by page when a fling goes before the first item; only stopFresh hides it again.
     */
    private final TextView mRefreshing;
    /**
     * Fed every touch from dispatchTouchEvent; only onFling is overridden, so taps and scrolls are
     * left to the children.
     */
    private final GestureDetector mGestures;
    /**
     * May be null, in which case action sends nothing.
     */
    private OnActionListener mOnActionListener;

    public interface OnActionListener {
        void onClick(JSONObject ret);
    }

    public FullBaseView(Context context) {
        super(context);
        mRefreshing = label(context, "Refreshing...");
        mRefreshing.setVisibility(GONE);
        addView(mRefreshing, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly or equally horizontal are not handled and do not page;
                // for example vx = 800, vy = -600 is ignored.
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                // Screen y grows downward, so a negative vertical velocity is an upward swipe and
                // steps forward: vy = -2000 gives step 1, vy = 1500 gives -1.
                page(velocityY < 0 ? 1 : -1);
                return true;
            }
        });
    }

    @Override
    protected String playUrl(String url) {
        // Every item's address goes through the preload cache, whatever the cache flag.
        return PreloadManager.getInstance(getContext()).getPlayUrl(url);
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    /** Tells the listener {eventType: type}. */
    protected void action(String type) {
        if (mOnActionListener != null) {
            try {
                mOnActionListener.onClick(new JSONObject().put("eventType", type));
            } catch (JSONException ex) {

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees the event before the children, so a fling that starts over a child
        // still counts; returning true keeps the rest of the gesture coming here even when no
        // child takes the down event, and the detector needs the final up to report a fling.
        mGestures.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * With 5 items: at index 0, step -1 gives -1 and asks for a refresh; at index 4, step +1 gives
     * 5 and asks for more; any index in 0..4 is played.
     */
    private void page(int step) {
        int index = getIndex() + step;
        if (index < 0) {
            mRefreshing.setVisibility(VISIBLE);
            action("refresh");
        } else if (index >= getList().size()) {
            action("loadMore");
        } else {
            playIndex(index);
        }
    }

    public void setData(UZModuleContext moduleContext, boolean isLive) {
        // The live layer is switched before the playlist loads and playback starts.
        if (isLive) {
            showLiveControlls();
        } else {
            hideLiveControlls();
        }
        initData(moduleContext);
    }

    public void initData(UZModuleContext moduleContext) {
        // The playlist is replaced first, so the index is played against the new list.
        updateAll(ModuleUtil.getdbList(moduleContext));
        playIndex(moduleContext.optInt("index", 0));
    }

    public void addDataAfter(List<VideoInfoModel> datas) {
        insertDataBefore(datas, getList().size());
    }

    public void addDataBefore(List<VideoInfoModel> datas) {
        insertDataBefore(datas, 0);
    }

    /** Puts datas before position; the item playing keeps playing. */
    public void insertDataBefore(List<VideoInfoModel> datas, int position) {
        // Works on a copy, so the list in use is not changed before updateAll takes the new one;
        // the position is clamped, so -3 inserts at 0 and 99 on a 5-item list appends.
        List<VideoInfoModel> list = new ArrayList<>(getList());
        list.addAll(Math.max(0, Math.min(position, list.size())), datas);
        updateAll(list);
    }

    public void updateDataAtIndex(int index, String url) {
        if (index >= 0 && index < getList().size()) {
            VideoInfoModel old = getList().get(index);
            // Only the url changes; title, thumb, scale, index, vid and uid are carried over and
            // both flags are set to false.
            VideoInfoModel model = new VideoInfoModel(old.getTitle(), old.getThumb(), url, false, old.getScreenScale(),
                    old.getIndex(), old.getVid(), old.getUid(), false);
            updateData(index, model);
        }
    }

    public void stopFresh() {
        mRefreshing.setVisibility(GONE);
    }

    public void replay() {
        replay(true);
    }

    public void stop() {
        release();
    }

    public boolean isFull() {
        return isFullScreen();
    }

    public void startFullScreen() {
        enterFullScreen();
    }

    public void stopFullScreen() {
        exitFullScreen();
    }

    public void setVolume(long volume) {
        // The same level goes to the left and right channel.
        setVolume(volume, volume);
    }

    public void setMuted(boolean muted) {
        setMute(muted);
    }

    /** The script's 1, 2 and 3 as the module maps them for the embedded player; others change nothing. */
    public void setScaleType(int type) {
        if (type >= 1 && type <= 3) {
            // Table lookup by type - 1: 1 gives 0, 2 gives 5 and 3 gives 3.
            setScreenScaleType(new int[]{0, 5, 3}[type - 1]);
        }
    }

    /** Category 1 format, 2 codec, 3 sws, 4 player; the value as given, "0" when missing. */
    public void setOptionValue(JSONObject params) {
        int category = params.optInt("category", 0);
        if (category >= 1 && category <= 4) {
            Object value = params.opt("value");
            // A missing key becomes "" and the value is passed on as whatever object the JSON
            // held.
            addOption(category, params.optString("key", ""), value == null ? "0" : value);
        }
    }

    public void addStyle(JSONObject params, UZModuleContext moduleContext) throws JSONException {
        addComponent(params, moduleContext);
    }

    /** Each style replaces the one of its id. */
    public void updateStyles(JSONArray styles, UZModuleContext moduleContext) throws JSONException {
        // A null array is an error, not a no-op.
        if (styles == null) {
            throw new JSONException("no styles");
        }
        for (int i = 0; i < styles.length(); i++) {
            // An element that is not an object throws here, leaving the styles before it already
            // applied.
            addComponent(styles.getJSONObject(i), moduleContext);
        }
    }

    public abstract void sendLiveMessage(JSONObject params, UZModuleContext moduleContext);

    public abstract void sendLiveDanmaku(JSONObject params);

    public abstract void sendLiveGift(JSONObject params, UZModuleContext moduleContext);

    public abstract void sendLiveMembers(JSONArray members);

    public abstract void hongbaoAction(int action);

    public abstract void setHBProgress(int progress);

    public abstract void updateUserInfo(JSONObject userInfo);

    public abstract void showLiveControlls();

    public abstract void hideLiveControlls();
}
