/*
 * Plays one item at a time from a list of VideoInfoModel: play releases the old engine, shows the
 * item's thumb, builds a new engine from VideoViewManager's config and prepares it asynchronously,
 * and onPrepared starts playback and re-applies the stored volume, mute, scale and speed. Those
 * settings live in fields so they survive each change of engine. The TextureView's Surface may
 * arrive before or after the engine and is attached by whichever comes second. State changes go to
 * the script listener as {eventType, index}, and completion moves on to the next item.
 */
package com.ox.player.exo.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.widget.SmartImageTask;
import com.dorrobex.module.tiny.widget.WebImage;
import com.dorrobex.module.upnp.upnp.Device;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

/**
 * A playlist player on the current config's engine, drawn on a TextureView; the item's thumb shows
 * until it plays. Over it: a control bar, and components, panels, danmaku, the vip view and ads.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * One worker thread shared by every VideoView, so thumbnail and component images load one at a
     * time in request order.
     */
    private static final ExecutorService IMAGES = Executors.newSingleThreadExecutor();
    /**
     * showSpeedView lists these in this order and maps a tapped row back by its position.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    private static final int MATCH = LayoutParams.MATCH_PARENT;
    private static final int WRAP = LayoutParams.WRAP_CONTENT;

    private final TextureView mTexture;
    private final ImageView mThumb;
    private final FrameLayout mOverlay;
    private final TextView mPlayButton;
    private final TextView mFullButton;
    private MediaPlayer mPlayer;
    private Surface mSurface;
    /**
     * mIndex points into this list and is changed only by play and updateAll.
     */
    private List<VideoInfoModel> mList = new ArrayList<>();
    private int mIndex;
    /**
     * Receives every event; null until setPlayData, and event sends nothing while it is.
     */
    private UZModuleContext mListener;
    private boolean mCacheEnabled;
    /**
     * True from onPrepared until release or an error; playback, volume, speed and size calls check
     * it before touching the engine.
     */
    private boolean mPrepared;
    private boolean mLock;
    private boolean mMute;
    /**
     * Speed, volumes and mute are stored so each new engine gets them in onPrepared.
     */
    private float mSpeed = 1f;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private int mScaleType;
    private View mVip;
    private View mAd;
    private View mPanel;
    /**
     * Non-null only while fullscreen; with mOldParams and mOldIndex it records the slot
     * exitFullScreen puts the view back into.
     */
    private ViewGroup mOldParent;
    private ViewGroup.LayoutParams mOldParams;
    private int mOldIndex;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mTexture = new TextureView(context);
        mTexture.setSurfaceTextureListener(this);
        addView(mTexture, new LayoutParams(MATCH, MATCH, Gravity.CENTER));
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, MATCH, MATCH);
        mOverlay = new FrameLayout(context);
        addView(mOverlay, MATCH, MATCH);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x99000000);
        // Before preparation start does nothing, so taps on Play are ignored until the engine is
        // ready.
        mPlayButton = button(bar, "Play", v -> {
            if (mPrepared && mPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        // Only flips mLock and the label; isLock reports the value.
        button(bar, "Lock", v -> ((TextView) v).setText((mLock = !mLock) ? "Unlock" : "Lock"));
        mFullButton = button(bar, "Full", v -> {
            if (isFullScreen()) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        });
        // Added last, so the bar draws over the overlay and the picture.
        addView(bar, new LayoutParams(MATCH, WRAP, Gravity.BOTTOM));
    }

    /** A TextView in the player's style, with the typeface that setTTF chose. */
    public static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTypeface(JsParamsUtil.getInstance().getTypeface());
        int pad = UZUtility.dipToPix(6);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** Puts params' component at its rect in parent, replacing its id's; a tap answers {eventType: "click", id}. */
    public static void putComponent(ViewGroup parent, JSONObject params, final UZModuleContext moduleContext)
            throws JSONException {
        // getString throws when id is missing, before anything is removed, so such a call leaves
        // the parent unchanged.
        final String id = params.getString("id");
        // The id is the view's tag, so a second call with the same id replaces the old view
        // instead of stacking another.
        View old = parent.findViewWithTag(id);
        if (old != null) {
            parent.removeView(old);
        }
        View view = makeView(parent.getContext(), params, moduleContext.makeRealPath(params.optString("image", "")));
        view.setTag(id);
        view.setOnClickListener(v -> {
            try {
                moduleContext.success(new JSONObject().put("eventType", "click").put("id", id), false);
            } catch (JSONException ex) {

            }
        });
        JSONObject rect = params.optJSONObject("rect");
        rect = rect == null ? new JSONObject() : rect;
        // Rect values are in dp: {x: 10, y: 20, w: 100} gives a view 100dp wide and as tall as its
        // content, 10dp from the left and 20dp from the top.
        LayoutParams lp = new LayoutParams(size(rect, "w"), size(rect, "h"));
        lp.leftMargin = UZUtility.dipToPix(rect.optInt("x", 0));
        lp.topMargin = UZUtility.dipToPix(rect.optInt("y", 0));
        parent.addView(view, lp);
    }

    /** An image view for image, else a label with params' text. */
    private static View makeView(Context context, JSONObject params, String image) {
        // An empty image path means a text label instead.
        if (image.isEmpty()) {
            return label(context, params.optString("text", ""));
        }
        ImageView view = new ImageView(context);
        loadImage(view, image);
        return view;
    }

    private static int size(JSONObject rect, String name) {
        // A missing or negative size means wrap content; 0 gives a 0-pixel side.
        int dp = rect.optInt(name, -1);
        return dp < 0 ? WRAP : UZUtility.dipToPix(dp);
    }

    private static void loadImage(final ImageView view, String url) {
        SmartImageTask task = new SmartImageTask(view.getContext(), new WebImage(url));
        // Runs on the main thread; a failed load passes null, which clears the image.
        task.setOnCompleteHandler(view::setImageBitmap);
        task.executeOn(IMAGES);
    }

    private TextView button(LinearLayout bar, String text, OnClickListener listener) {
        TextView view = label(getContext(), text);
        view.setOnClickListener(listener);
        bar.addView(view);
        return view;
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    /** Takes the call's playlist and plays its item "index" at once. */
    public void setPlayData(UZModuleContext moduleContext, UZModuleContext listener, boolean isLive, final int radius) {
        mListener = listener;
        // The new list replaces the old one; the old index is not carried over.
        mList = ModuleUtil.getfixdList(moduleContext);
        if (radius > 0) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The radius goes in as pixels with no dp conversion, and clipToOutline cuts
                    // the picture and overlays to the rounded shape.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            setClipToOutline(true);
        }
        // An out-of-range index is ignored by playIndex, so nothing starts.
        playIndex(moduleContext.optInt("index", 0));
    }

    public void updateData(int index, VideoInfoModel model) {
        // Out-of-range indexes are ignored; replacing the playing item restarts it with the new
        // data.
        if (index >= 0 && index < mList.size()) {
            mList.set(index, model);
            if (index == mIndex) {
                play(index);
            }
        }
    }

    /** Replaces the playlist; the item playing keeps playing and keeps its place if it is still there. */
    public void updateAll(List<VideoInfoModel> list) {
        // Example: playing B at 1 in [A, B, C], a new list [X, A, B, C] gives index 2. If B is
        // gone indexOf gives -1 and the index becomes 0; the engine is not touched, so playback
        // carries on either way.
        VideoInfoModel current = mIndex < mList.size() ? mList.get(mIndex) : null;
        mList = list;
        mIndex = Math.max(0, list.indexOf(current));
    }

    public int getIndex() {
        return mIndex;
    }

    public List<VideoInfoModel> getList() {
        return mList;
    }

    public void next() {
        playIndex(mIndex + 1);
    }

    public void prev() {
        playIndex(mIndex - 1);
    }

    public void playIndex(int index) {
        // This check makes next on the last item and prev on the first do nothing.
        if (index >= 0 && index < mList.size()) {
            play(index);
        }
    }

    /** The address the item is played from. */
    protected String playUrl(String url) {
        // Only with the cache enabled is the address routed through the Exo cache helper.
        return mCacheEnabled ? ExoMediaSourceHelper.getInstance(getContext()).getPlayUrl(url) : url;
    }

    /** Lets a subclass set up each engine before it plays. */
    protected void onPlayerCreated(MediaPlayer player) {
    }

    private void play(int index) {
        // Releasing first keeps a single engine, and resets mPrepared while the new one prepares.
        release();
        mIndex = index;
        VideoInfoModel item = mList.get(index);
        // Cleared so the previous item's image does not show while the new thumb loads.
        mThumb.setImageBitmap(null);
        mThumb.setVisibility(VISIBLE);
        if (item.getThumb().length() > 0) {
            loadImage(mThumb, item.getThumb());
        }
        mPlayer = VideoViewManager.getConfig().mPlayerFactory.createPlayer(getContext());
        onPlayerCreated(mPlayer);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        try {
            mPlayer.setDataSource(playUrl(item.getUrl()));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource or prepareAsync is reported as an "error" event; the engine
            // stays assigned but unprepared.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first, because every call after it checks mPrepared.
        mPrepared = true;
        applyVolume();
        applyScale();
        event("prepared", null);
        // start hides the thumb and reports "playing"; the stored speed is re-applied after it.
        start();
        setSpeed(mSpeed);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayButton.setText("Play");
        event("completed", null);
        // On the last item next does nothing, so playback stops there.
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        event("error", null);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and move on to the next item.
        return true;
    }

    public void start() {
        if (mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
            mThumb.setVisibility(GONE);
            mPlayButton.setText("Pause");
            event("playing", null);
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayButton.setText("Play");
            event("paused", null);
        }
    }

    public void replay(boolean resetPosition) {
        // After an error or release there is no prepared engine, so the current item is rebuilt
        // from scratch.
        if (!mPrepared) {
            playIndex(mIndex);
            return;
        }
        if (resetPosition) {
            mPlayer.seekTo(0);
        }
        start();
    }

    public void seekTo(long position) {
        if (mPrepared) {
            // Milliseconds are cast to int because MediaPlayer's seekTo takes an int.
            mPlayer.seekTo((int) position);
        }
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        // Stored even when unprepared, so onPrepared applies it.
        mSpeed = speed;
        if (mPrepared) {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        applyVolume();
    }

    public void setMute(boolean mute) {
        mMute = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (mPrepared) {
            // Mute sends zero without losing the stored levels, so unmuting brings them back.
            mPlayer.setVolume(mMute ? 0 : mLeftVolume, mMute ? 0 : mRightVolume);
        }
    }

    public int[] getVideoSize() {
        return mPrepared ? new int[]{mPlayer.getVideoWidth(), mPlayer.getVideoHeight()} : new int[]{0, 0};
    }

    public JSONObject getCurrentItem() {
        if (mIndex >= mList.size()) {
            return null;
        }
        VideoInfoModel item = mList.get(mIndex);
        try {
            return new JSONObject().put("title", item.getTitle()).put("thumb", item.getThumb())
                    .put("url", item.getUrl()).put("index", item.getIndex()).put("vid", item.getVid())
                    .put("uid", item.getUid()).put("screenScale", item.getScreenScale());
        } catch (JSONException ex) {
            return null;
        }
    }

    public Bitmap doScreenShot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 0 fits the video inside the view, 3 stretches it over the view and 5 crops it to fill. */
    public void setScreenScaleType(int type) {
        mScaleType = type;
        applyScale();
    }

    private void applyScale() {
        int[] video = getVideoSize();
        LayoutParams lp = (LayoutParams) mTexture.getLayoutParams();
        // Unknown sizes and type 3 fall back to filling the view; any type other than 5 is treated
        // as fit.
        if (video[0] == 0 || video[1] == 0 || getWidth() == 0 || getHeight() == 0 || mScaleType == 3) {
            lp.width = MATCH;
            lp.height = MATCH;
        } else {
            float w = getWidth() / (float) video[0];
            float h = getHeight() / (float) video[1];
            // Example: a 1920x1080 video in a 1080x1920 view gives w = 0.5625 and h ≈ 1.778; fit
            // uses 0.5625 for 1080x608, crop uses 1.778 for 3413x1920, centred by the texture's
            // gravity.
            float scale = mScaleType == 5 ? Math.max(w, h) : Math.min(w, h);
            lp.width = Math.round(video[0] * scale);
            lp.height = Math.round(video[1] * scale);
        }
        mTexture.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the texture's layout params change after the current layout pass rather than
        // inside it.
        post(this::applyScale);
    }

    /** Moves the view over the whole window (landscape if the config enables orientation). */
    public void enterFullScreen() {
        if (isFullScreen() || getParent() == null) {
            return;
        }
        // The context must be an Activity; the cast fails otherwise.
        Activity activity = (Activity) getContext();
        mOldParent = (ViewGroup) getParent();
        mOldParams = getLayoutParams();
        // Slot, params and parent are saved before removal so exitFullScreen can restore them.
        mOldIndex = mOldParent.indexOfChild(this);
        mOldParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, new LayoutParams(MATCH, MATCH));
        if (VideoViewManager.getConfig().mEnableOrientation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mFullButton.setText("Exit");
    }

    public void exitFullScreen() {
        if (!isFullScreen()) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        // Goes back at the same child index with the same params.
        mOldParent.addView(this, mOldIndex, mOldParams);
        mOldParent = null;
        if (VideoViewManager.getConfig().mEnableOrientation) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFullButton.setText("Full");
    }

    public boolean isFullScreen() {
        return mOldParent != null;
    }

    public boolean isLock() {
        return mLock;
    }

    public void addComponent(JSONObject params, UZModuleContext moduleContext) throws JSONException {
        putComponent(mOverlay, params, moduleContext);
    }

    public void addVipView() {
        // Only one VIP view exists at a time; repeat calls do nothing.
        if (mVip == null) {
            mVip = label(getContext(), "VIP");
            mVip.setBackgroundColor(0xCC000000);
            ((TextView) mVip).setGravity(Gravity.CENTER);
            mOverlay.addView(mVip, MATCH, MATCH);
        }
    }

    public void removeVipView() {
        mOverlay.removeView(mVip);
        mVip = null;
    }

    /** A line of text that crosses the video from right to left; your own in yellow. */
    public void addDanmaku(String text, boolean isSelf) {
        final TextView view = label(getContext(), text);
        view.setTextColor(isSelf ? Color.YELLOW : Color.WHITE);
        mOverlay.addView(view, WRAP, WRAP);
        // Starts one view-width to the right and slides to one width left over 6 seconds, then is
        // removed; the width is read at call time.
        view.setTranslationX(getWidth());
        view.animate().translationX(-getWidth()).setDuration(6000).setInterpolator(new LinearInterpolator())
                .withEndAction(() -> mOverlay.removeView(view));
    }

    /** Shows an ad (its image, else its text) over the paused video until skip. */
    public void adUpdate(JSONObject params) {
        // Replaces any earlier ad; pause does nothing if the video is not playing.
        mOverlay.removeView(mAd);
        pause();
        mAd = makeView(getContext(), params, params.optString("image", ""));
        mAd.setBackgroundColor(Color.BLACK);
        mOverlay.addView(mAd, MATCH, MATCH);
    }

    public void skip() {
        mOverlay.removeView(mAd);
        mAd = null;
        // Playback resumes only if the engine is prepared.
        start();
    }

    public void showSelectView() {
        List<String> titles = new ArrayList<>();
        for (VideoInfoModel item : mList) {
            titles.add(item.getTitle());
        }
        // Row positions equal playlist indexes, so a tap plays that item.
        showPanel(titles, this::playIndex);
    }

    public void showSpeedView() {
        List<String> speeds = new ArrayList<>();
        for (float speed : SPEEDS) {
            // Float text gives labels such as "0.5x" and "1.0x".
            speeds.add(speed + "x");
        }
        showPanel(speeds, i -> setSpeed(SPEEDS[i]));
    }

    /** Lists the renderers found by the last search; a tap tells the listener {eventType: "dlna", name}. */
    public void showDlnaView() {
        List<String> names = new ArrayList<>();
        for (Device device : AllShareProxy.getInstance(getContext()).getmDeviceOperator().getDMRDeviceList()) {
            names.add(device.getFriendlyName());
        }
        // The names are captured when the panel opens, so a tap reports that list's name.
        showPanel(names, i -> event("dlna", names.get(i)));
    }

    private void showPanel(List<String> items, IntConsumer onPick) {
        // Only one panel is shown at a time.
        mOverlay.removeView(mPanel);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xCC000000);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = label(getContext(), items.get(i));
            item.setOnClickListener(v -> {
                // The panel closes before the pick runs.
                mOverlay.removeView(mPanel);
                onPick.accept(index);
            });
            panel.addView(item);
        }
        mPanel = panel;
        mOverlay.addView(panel, new LayoutParams(WRAP, MATCH, Gravity.END));
    }

    /** Sends the listener {eventType, index}, with name when one is given. */
    private void event(String type, String name) {
        if (mListener != null) {
            try {
                // putOpt leaves name out when it is null, so most events carry only eventType and
                // index.
                mListener.success(new JSONObject().put("eventType", type).put("index", mIndex).putOpt("name", name), false);
            } catch (JSONException ex) {

            }
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when there is no engine.
        mPrepared = false;
    }

    public void clean() {
        release();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Attached to the current engine if there is one; engines made later get it in play.
        mSurface = new Surface(texture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        // Our Surface wrapper is released here; returning true lets the TextureView release the
        // SurfaceTexture.
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
