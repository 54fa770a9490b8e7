/*
 * Exposes a video player to page script: each jsmethod_ call reads its arguments from a
 * UZModuleContext and answers through that context's success callback, with code 0 for success and
 * -1 for failure. Two slots hold the players: dView holds the fixed player built by fixdPlay or
 * fixzPlay, and fView holds the full player built by dbPlay or zbPlay. Most control calls forward
 * to whichever slots are non-null, so a query can answer once for each live view. Plain files are
 * cached through the preload manager, while m3u8 streams go through the downloader from
 * M3U8Downloader.getInstance and a local server. Screen casting keeps a device list refreshed by
 * DLNA change callbacks and a lazily created remote player whose results return to the context
 * saved by startDlnaPush.
 */
package com.dorrobex.module;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.dlna.control.base.IDMRDeviceChangeListener;
import com.dorrobex.module.dlna.control.model.DMRDeviceBrocastFactory;
import com.dorrobex.module.dlna.control.rendercontrol.IRemotePlayback;
import com.dorrobex.module.dlna.control.rendercontrol.RemotePlayer;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.dorrobex.module.tiny.cache.m3u8.M3U8Downloader;
import com.dorrobex.module.tiny.cache.m3u8.M3U8DownloaderConfig;
import com.dorrobex.module.tiny.cache.m3u8.OnDeleteTaskListener;
import com.dorrobex.module.tiny.cache.m3u8.OnM3U8DownloadListener;
import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;
import com.dorrobex.module.tiny.cache.m3u8.server.EncryptM3U8Server;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.FixdPlayView;
import com.dorrobex.module.tiny.view.FixzPlayView;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.view.FullPlayView;
import com.dorrobex.module.tiny.widget.SmartImageTask;
import com.dorrobex.module.tiny.widget.WebImage;
import com.dorrobex.module.tiny.widget.WebImageCache;
import com.dorrobex.module.upnp.upnp.Device;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.ox.player.exo.player.VideoView;
import com.ox.player.exo.player.VideoViewConfig;
import com.ox.player.exo.player.VideoViewManager;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implementing the two callback interfaces lets this module register itself with the device
 * broadcast factory and the remote player, so device changes and remote playback results arrive
 * here and are forwarded to the saved script contexts.
 */
public class YJOxePlayerModule extends UZModule implements IDMRDeviceChangeListener, IRemotePlayback.Callback {

    /**
     * Full player slot, set by dbPlay and zbPlay and nulled by remove and onClean; every fView
     * call first checks it for null.
     */
    private FullBaseView fView;
    /**
     * Fixed player slot, set by fixdPlay and fixzPlay; a later call replaces the reference without
     * releasing the earlier view.
     */
    private VideoView dView;
    /**
     * The single thread runs thumbnail downloads one at a time, in the order addCacheDatas submits
     * them.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private List<VideoInfoModel> cacheModels = Collections.synchronizedList(new LinkedList<>());
    /**
     * Shared helper that turns the script's x, y, w and h arguments into pixel values and holds
     * the typeface set by setTTF.
     */
    private JsParamsUtil mJsParamsUtil;
    /**
     * Context saved by addEventListener; player events are sent back through it with the
     * keep-alive flag set to false, so it can fire many times.
     */
    private UZModuleContext listener;
    /**
     * Context saved by startDlnaSearch; onDMRDeviceChange pushes each refreshed device list
     * through it.
     */
    private UZModuleContext dlnalistener;
    /**
     * Context saved by startDlnaPush; the remote playback callbacks report codes 2 to 6 through
     * it.
     */
    private UZModuleContext pushlistener;
    /**
     * Latest device list read in onDMRDeviceChange; startDlnaPush searches it by friendly name, so
     * it stays null until at least one change callback has arrived.
     */
    private List<Device> mDeviceList;
    /**
     * Created on the first push, and set back to null by stopDlnaPush; the seek, pause and play
     * calls need it to be non-null.
     */
    private RemotePlayer mRemotePlayer;
    /**
     * Device chosen by the last name match in startDlnaPush; stopDlnaPush does not clear it.
     */
    private Device mCurDevice;
    /**
     * Started once by the first hlsStartDownload call, reused for every later download, and
     * stopped in onClean.
     */
    private EncryptM3U8Server m3u8Server;

    public YJOxePlayerModule(UZWebView webView) {
        super(webView);
        mJsParamsUtil = JsParamsUtil.getInstance();
        // The result is discarded; the call only gets the preload manager ready with this context
        // before any cache call needs it.
        PreloadManager.getInstance(context());
    }

    /**
     * Accepts only paths that begin with "widget"; any other value fails without touching the
     * current typeface.
     */
    public void jsmethod_setTTF(final UZModuleContext moduleContext) {
        String ttfUrl = moduleContext.optString("ttfUrl", "");
        if (ttfUrl.startsWith("widget")) {
            String assetDir = ttfUrl.replace(":/", "");
            Typeface typeface = Typeface.createFromAsset(context().getAssets(), assetDir);
            if (typeface != null) {
                mJsParamsUtil.setTypeface(typeface);
                success(moduleContext);
            } else {
                fail(moduleContext);
            }
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Only the most recent context is kept. fixdPlay and fixzPlay pass the field's value at build
     * time, so this must be called before them, while the full player's click handler reads the
     * field at click time.
     */
    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        this.listener = moduleContext;
    }



    /**
     * Defaults to core type 0, which selects the Exo factory and FixdPlayView; any other value
     * selects the Ijk factory and FixzPlayView. The global VideoViewManager config is replaced
     * before the view is built, so the most recent play call decides the factory.
     */
    public void jsmethod_fixdPlay(final UZModuleContext moduleContext) {
        int coreType = moduleContext.optInt("coreType", 0);
        if (coreType == 0) {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(ExoMediaPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixdPlayView(context());
        } else {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(IjkPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixzPlayView(context());
        }

        // The cache is switched on only when openCache is true; passing false simply skips the
        // call, so the view keeps its own default.
        boolean cache = moduleContext.optBoolean("openCache", true);
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String fixedOn = moduleContext.optString("fixedOn", "");
        // The radius argument is given in dp and converted to pixels here; w, h, x and y come from
        // the helper already in pixels.
        int radius = UZUtility.dipToPix(moduleContext.optInt("radius", 0));
        int w = mJsParamsUtil.w(moduleContext, context());
        int h = mJsParamsUtil.h(moduleContext, context());
        int x = mJsParamsUtil.x(moduleContext);
        int y = mJsParamsUtil.y(moduleContext);
        if (cache) {
            dView.setCacheEnabled(true);
        }
        // The third argument is false here and true in fixzPlay; apart from the default core type,
        // this is the only difference between the two entry points.
        dView.setPlayData(moduleContext, this.listener, false, radius);
        // Width and height size the view, and x and y become its left and top margins inside the
        // window's FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        // fixedOn names the frame to attach to, and fixed decides whether the view stays put while
        // that page scrolls; this overload takes an extra true argument that the full player's
        // insert call does not pass.
        insertViewToCurWindow(dView, lp, fixedOn, fixed, true);
    }

    /**
     * Same steps as fixdPlay except that core type defaults to 1 (the Ijk path) and setPlayData
     * receives true as its third argument.
     */
    public void jsmethod_fixzPlay(final UZModuleContext moduleContext) {
        int coreType = moduleContext.optInt("coreType", 1);
        if (coreType == 0) {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(ExoMediaPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixdPlayView(context());
        } else {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(IjkPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixzPlayView(context());
        }

        boolean cache = moduleContext.optBoolean("openCache", true);
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String fixedOn = moduleContext.optString("fixedOn", "");
        int radius = UZUtility.dipToPix(moduleContext.optInt("radius", 0));
        int w = mJsParamsUtil.w(moduleContext, context());
        int h = mJsParamsUtil.h(moduleContext, context());
        int x = mJsParamsUtil.x(moduleContext);
        int y = mJsParamsUtil.y(moduleContext);
        if (cache) {
            dView.setCacheEnabled(true);
        }
        dView.setPlayData(moduleContext, this.listener, true, radius);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        insertViewToCurWindow(dView, lp, fixedOn, fixed, true);
    }

    /**
     * Always uses the Ijk factory, then builds a FullPlayView into fView; zbPlay is identical
     * except that setData receives true.
     */
    public void jsmethod_dbPlay(final UZModuleContext moduleContext) {
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .setEnableOrientation(false)
                .build());
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String fixedOn = moduleContext.optString("fixedOn", "");
        int w = mJsParamsUtil.w(moduleContext, context());
        int h = mJsParamsUtil.h(moduleContext, context());
        int x = mJsParamsUtil.x(moduleContext);
        int y = mJsParamsUtil.y(moduleContext);
        fView = new FullPlayView(context());
        // The click handler checks listener at the time of the click, so events are dropped only
        // while addEventListener has not yet been called.
        fView.setOnActionListener(new FullBaseView.OnActionListener() {
            @Override
            public void onClick(JSONObject ret) {
                if (listener != null) {
                    listener.success(ret, false);
                }
            }
        });
        // false here is the only argument that differs from zbPlay's call.
        fView.setData(moduleContext, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        insertViewToCurWindow(fView, lp, fixedOn, fixed);
    }

    /**
     * Same as dbPlay except that setData receives true; both calls overwrite fView without
     * stopping an earlier full player.
     */
    public void jsmethod_zbPlay(final UZModuleContext moduleContext) {
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .setEnableOrientation(false)
                .build());
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String fixedOn = moduleContext.optString("fixedOn", "");
        int w = mJsParamsUtil.w(moduleContext, context());
        int h = mJsParamsUtil.h(moduleContext, context());
        int x = mJsParamsUtil.x(moduleContext);
        int y = mJsParamsUtil.y(moduleContext);
        fView = new FullPlayView(context());
        fView.setOnActionListener(new FullBaseView.OnActionListener() {
            @Override
            public void onClick(JSONObject ret) {
                if (listener != null) {
                    listener.success(ret, false);
                }
            }
        });
        fView.setData(moduleContext, true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        insertViewToCurWindow(fView, lp, fixedOn, fixed);
    }

    /**
     * Only affects the full player; nothing is sent back, even when fView is null.
     */
    public void jsmethod_initData(final UZModuleContext moduleContext) {
        if (fView != null) {
            fView.initData(moduleContext);
        }
    }

    /**
     * Each element of "data" is expected to be an object. An http thumbnail is fetched on the
     * single-thread executor, and an http video URL is queued for preloading with its array index
     * as the position.
     */
    public void jsmethod_addCacheDatas(final UZModuleContext moduleContext) {
        JSONArray data = moduleContext.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject model = data.optJSONObject(i);
                String thumbUrl = model.optString("thumb", "");
                String netUrl = model.optString("url", "");
                // Only values that start with "http" are fetched, so widget paths and empty
                // strings are skipped.
                if (thumbUrl.startsWith("http")) {
                    WebImage webImage = new WebImage(thumbUrl);
                    SmartImageTask task = new SmartImageTask(context(), webImage);
                    // The completion handler is empty; the task is run only so the image ends up
                    // in the image cache.
                    task.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
                        @Override
                        public void onComplete(Bitmap bitmap) {

                        }
                    });
                    task.executeOn(mExecutorService);
                }
                if (netUrl.startsWith("http")) {
                    PreloadManager preloadManager = PreloadManager.getInstance(context());
                    // Passing the loop index means item 0 gets position 0, item 1 gets position 1,
                    // and so on.
                    preloadManager.addPreloadTask(netUrl, i);
                }
            }
        }
    }

    /**
     * The three live senders forward the whole argument object to the full player and do nothing
     * when fView is null or the arguments cannot be read as an object.
     */
    public void jsmethod_sendLiveMessage(final UZModuleContext moduleContext) {
        if (fView != null) {
            JSONObject params = moduleContext.asJSONObject();
            if (params != null) {
                fView.sendLiveMessage(params, moduleContext);
            }
        }
    }

    public void jsmethod_sendLiveDanmaku(final UZModuleContext moduleContext) {
        if (fView != null) {
            JSONObject params = moduleContext.asJSONObject();
            if (params != null) {
                fView.sendLiveDanmaku(params);
            }
        }
    }

    public void jsmethod_sendLiveGift(final UZModuleContext moduleContext) {
        if (fView != null) {
            JSONObject params = moduleContext.asJSONObject();
            if (params != null) {
                fView.sendLiveGift(params, moduleContext);
            }
        }
    }

    /**
     * Only a non-null "members" array is forwarded.
     */
    public void jsmethod_sendLiveMembers(final UZModuleContext moduleContext) {
        if (fView != null) {
            JSONArray jsonArray = moduleContext.optJSONArray("members");
            if (jsonArray != null) {
                fView.sendLiveMembers(jsonArray);
            }
        }
    }

    /**
     * If no action is given, action 3 is used.
     */
    public void jsmethod_hongbaoAction(final UZModuleContext moduleContext) {
        if (fView != null) {
            int action = moduleContext.optInt("action", 3);
            fView.hongbaoAction(action);
        }
    }

    /**
     * Updates one entry in whichever players exist. The fixed player receives a full model built
     * from the "data" object, while the full player only receives the top-level url.
     */
    public void jsmethod_updateDataAtIndex(final UZModuleContext moduleContext) {
        if (dView != null) {
            int index = moduleContext.optInt("index", 0);
            JSONObject videoObject = moduleContext.optJSONObject("data");
            String vid = videoObject.optString("vid", "");
            String uid = videoObject.optString("uid", "");
            String title = videoObject.optString("title", "");
            String imgUrl = videoObject.optString("thumb", "");
            String videoUrl = videoObject.optString("url", "");
            // A "widget" URL is turned into a real file path by the context; http and other values
            // pass through unchanged.
            String vurl = videoUrl.startsWith("widget") ? moduleContext.makeRealPath(videoUrl) : videoUrl;
            int screenScale = videoObject.optInt("screenScale", 0);
            String indexStr = videoObject.optString("index", "");
            // Both boolean flags are passed as false, and screenScale defaults to 0 when missing.
            VideoInfoModel videoInfoModel = new VideoInfoModel(title, imgUrl, vurl, false, screenScale, indexStr, vid, uid, false);
            dView.updateData(index, videoInfoModel);
        }
        // The full player reads index and url from the top level of the arguments, not from
        // "data".
        if (fView != null) {
            int index = moduleContext.optInt("index", 0);
            String videoUrl = moduleContext.optString("url", "");
            fView.updateDataAtIndex(index, videoUrl);
        }
    }

    /**
     * Rebuilds the fixed player's whole list from the arguments; the full player is not affected.
     */
    public void jsmethod_updateAll(final UZModuleContext moduleContext) {
        if (dView != null) {
            List<VideoInfoModel> all = ModuleUtil.getfixdList(moduleContext);
            dView.updateAll(all);
        }
    }

    public void jsmethod_setHBProgress(final UZModuleContext moduleContext) {
        if (fView != null) {
            int progress = moduleContext.optInt("progress", 0);
            fView.setHBProgress(progress);
        }
    }

    /**
     * Adds to each player that exists and reports once for each of them. When neither exists, one
     * of the two null checks sends the failure.
     */
    public void jsmethod_addComponent(UZModuleContext uzModuleContext) {
        if (dView != null) {
            try {
                JSONObject params = uzModuleContext.asJSONObject();
                dView.addComponent(params, uzModuleContext);
                success(uzModuleContext);
            } catch (JSONException e) {
                fail(uzModuleContext);
            }
        } else if (fView == null) {
            fail(uzModuleContext);
        }
        if (fView != null) {
            try {
                JSONObject params = uzModuleContext.asJSONObject();
                fView.addComponent(params, uzModuleContext);
                success(uzModuleContext);
            } catch (JSONException e) {
                fail(uzModuleContext);
            }
        } else if (dView == null) {
            fail(uzModuleContext);
        }
    }

    /**
     * Forwards to addComponent on each view, with the same reporting rules as
     * jsmethod_addComponent.
     */
    public void jsmethod_updateComponent(UZModuleContext uzModuleContext) {
        if (dView != null) {
            try {
                JSONObject params = uzModuleContext.asJSONObject();
                dView.addComponent(params, uzModuleContext);
                success(uzModuleContext);
            } catch (JSONException e) {
                fail(uzModuleContext);
            }
        } else if (fView == null) {
            fail(uzModuleContext);
        }
        if (fView != null) {
            try {
                JSONObject params = uzModuleContext.asJSONObject();
                fView.addComponent(params, uzModuleContext);
                success(uzModuleContext);
            } catch (JSONException e) {
                fail(uzModuleContext);
            }
        } else if (dView == null) {
            fail(uzModuleContext);
        }
    }

    /**
     * Applies only to the full player; fails when fView is null or when the view throws
     * JSONException.
     */
    public void jsmethod_addStyle(UZModuleContext uzModuleContext) {
        if (fView != null) {
            try {
                JSONObject params = uzModuleContext.asJSONObject();
                fView.addStyle(params, uzModuleContext);
                success(uzModuleContext);
            } catch (JSONException e) {
                fail(uzModuleContext);
            }
        } else {
            fail(uzModuleContext);
        }
    }

    /**
     * Reads the "styles" array and hands it to the full player, which receives null if the key is
     * missing.
     */
    public void jsmethod_updateStyles(UZModuleContext uzModuleContext) {
        if (fView != null) {
            try {
                JSONObject params = uzModuleContext.asJSONObject();
                JSONArray livestyles = params.optJSONArray("styles");
                fView.updateStyles(livestyles, uzModuleContext);
                success(uzModuleContext);
            } catch (JSONException e) {
                fail(uzModuleContext);
            }
        } else {
            fail(uzModuleContext);
        }
    }

    /**
     * Fails when there is no full player or when the arguments cannot be read as an object; a
     * missing "userInfo" is passed on as null.
     */
    public void jsmethod_updateUserInfo(UZModuleContext uzModuleContext) {
        if (fView != null) {
            JSONObject params = uzModuleContext.asJSONObject();
            if (params != null) {
                JSONObject userInfo = params.optJSONObject("userInfo");
                fView.updateUserInfo(userInfo);
                success(uzModuleContext);
            } else {
                fail(uzModuleContext);
            }
        } else {
            fail(uzModuleContext);
        }
    }

    /**
     * Parses the list with getdbList and fails on an empty list, so the full player is never given
     * zero items.
     */
    public void jsmethod_addDataAfter(final UZModuleContext moduleContext) {
        if (fView != null) {
            List<VideoInfoModel> datas = ModuleUtil.getdbList(moduleContext);
            if (datas.size() > 0) {
                fView.addDataAfter(datas);
                success(moduleContext);
            } else {
                fail(moduleContext);
            }
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Same rules as addDataAfter, except the items go in front of the current list.
     */
    public void jsmethod_addDataBefore(final UZModuleContext moduleContext) {
        if (fView != null) {
            List<VideoInfoModel> datas = ModuleUtil.getdbList(moduleContext);
            if (datas.size() > 0) {
                fView.addDataBefore(datas);
                success(moduleContext);
            } else {
                fail(moduleContext);
            }
        } else {
            fail(moduleContext);
        }
    }

    /**
     * The items are inserted before the given "index", which defaults to 0, so the list is not
     * empty when they are added.
     */
    public void jsmethod_insertDataBefore(final UZModuleContext moduleContext) {
        if (fView != null) {
            List<VideoInfoModel> datas = ModuleUtil.getdbList(moduleContext);
            int position = moduleContext.optInt("index", 0);
            if (datas.size() > 0) {
                fView.insertDataBefore(datas, position);
                success(moduleContext);
            } else {
                fail(moduleContext);
            }
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Shows the fixed player's VIP view; there is no callback in either case.
     */
    public void jsmethod_showVipView(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.addVipView();
        }
    }

    public void jsmethod_hideVipView(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.removeVipView();
        }
    }

    /**
     * Full player only; nothing is reported back.
     */
    public void jsmethod_stopFresh(final UZModuleContext moduleContext) {
        if (fView != null) {
            fView.stopFresh();
        }
    }

    /**
     * Clears three separate caches in order: proxied video files, the Exo media source cache, and
     * stored thumbnails; only then does it report code 0 with keep-alive true.
     */
    public void jsmethod_clearCache(final UZModuleContext moduleContext) {
        //清除所有缓存
        ProxyVideoCacheManager.clearAllCache(context());
        ExoMediaSourceHelper.getInstance(context()).clearCache();
        WebImageCache imageCache = new WebImageCache(context());
        imageCache.clear();

        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            ret.put("text", "清除缓存完成!");
            moduleContext.success(ret, true);
        } catch (JSONException ex) {

        }
    }

    /**
     * Returns whatever array the cache manager builds under "list" with code 0; there is no
     * failure path.
     */
    public void jsmethod_getCacheList(final UZModuleContext moduleContext) {
        JSONArray caches = ProxyVideoCacheManager.getCaches(context());

        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            ret.put("list", caches);
            ret.put("text", "缓存列表!");
            moduleContext.success(ret, true);
        } catch (JSONException ex) {

        }
    }

    /**
     * Moves every existing player to its next item; prev, playIndex, start and pause follow the
     * same pattern and send no callback.
     */
    public void jsmethod_next(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.next();
        }
        if (fView != null) {
            fView.next();
        }
    }

    public void jsmethod_prev(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.prev();
        }
        if (fView != null) {
            fView.prev();
        }
    }

    /**
     * If no index is given, index 0 is sent to both players.
     */
    public void jsmethod_playIndex(final UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", 0);
        if (dView != null) {
            dView.playIndex(index);
        }
        if (fView != null) {
            fView.playIndex(index);
        }
    }

    public void jsmethod_start(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.start();
        }
        if (fView != null) {
            fView.start();
        }
    }

    public void jsmethod_pause(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.pause();
        }
        if (fView != null) {
            fView.pause();
        }
    }

    /**
     * The fixed player receives replay(true), while the full player's replay takes no argument.
     */
    public void jsmethod_replay(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.replay(true);
        }
        if (fView != null) {
            fView.replay();
        }
    }

    /**
     * Starts playback before making the view visible; hidePlay does the opposite, pausing and then
     * setting GONE so the view takes no layout space.
     */
    public void jsmethod_showPlay(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.start();
            dView.setVisibility(View.VISIBLE);
        }
        if (fView != null) {
            fView.start();
            fView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hidePlay(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.pause();
            dView.setVisibility(View.GONE);
        }
        if (fView != null) {
            fView.pause();
            fView.setVisibility(View.GONE);
        }
    }

    /**
     * Each existing player answers with its own success call, so with both views present the
     * script receives two results, and with neither it receives none.
     */
    public void jsmethod_duration(final UZModuleContext moduleContext) {
        if (dView != null) {
            long duration = dView.getDuration();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("duration", duration);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
        if (fView != null) {
            long duration = fView.getDuration();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("duration", duration);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Reads the speed only from the fixed player; it fails when dView is null, even if a full
     * player exists.
     */
    public void jsmethod_getSpeed(final UZModuleContext moduleContext) {
        if (dView != null) {
            float speed = dView.getSpeed();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("speed", speed);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        } else {
            fail(moduleContext);
        }
    }

    /**
     * The result gives width and height from the view's size array, plus duration, position and
     * the current item; each existing view sends its own result.
     */
    public void jsmethod_getInfo(final UZModuleContext moduleContext) {
        if (dView != null) {
            // Index 0 of the array is read as the width and index 1 as the height.
            int w = dView.getVideoSize()[0];
            int h = dView.getVideoSize()[1];
            long duration = dView.getDuration();
            long position = dView.getCurrentPosition();
            JSONObject item = dView.getCurrentItem();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("w", w);
                ret.put("h", h);
                ret.put("duration", duration);
                ret.put("position", position);
                ret.put("item", item);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
        if (fView != null) {
            int w = fView.getVideoSize()[0];
            int h = fView.getVideoSize()[1];
            long duration = fView.getDuration();
            long position = fView.getCurrentPosition();
            JSONObject item = fView.getCurrentItem();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("w", w);
                ret.put("h", h);
                ret.put("duration", duration);
                ret.put("position", position);
                ret.put("item", item);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Converts each view's captured bitmap to base64 and returns it; an encoding or JSON error
     * sends failure for that view only.
     */
    public void jsmethod_screenShot(final UZModuleContext moduleContext) {
        if (dView != null) {
            Bitmap screenShot = dView.doScreenShot();
            try {
                // 将cacheBitmap转换成base64位图片
                String base64String = ModuleUtil.base64String(screenShot);
                JSONObject callback = new JSONObject();
                callback.put("code", 0);
                callback.put("base64", base64String);
                moduleContext.success(callback, true);
            } catch (JSONException | IOException e) {
                fail(moduleContext);
            }
        }
        if (fView != null) {
            Bitmap screenShot = fView.doScreenShot();
            try {
                // 将cacheBitmap转换成base64位图片
                String base64String = ModuleUtil.base64String(screenShot);
                JSONObject callback = new JSONObject();
                callback.put("code", 0);
                callback.put("base64", base64String);
                moduleContext.success(callback, true);
            } catch (JSONException | IOException e) {
                fail(moduleContext);
            }
        }
    }

    /**
     * Sends the current position of each existing player separately, and nothing when neither
     * exists.
     */
    public void jsmethod_position(final UZModuleContext moduleContext) {
        if (dView != null) {
            long position = dView.getCurrentPosition();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("position", position);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
        if (fView != null) {
            long position = fView.getCurrentPosition();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("position", position);
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * The same position is sent to every target; for the remote player the long is cast to int,
     * which keeps only its low 32 bits.
     */
    public void jsmethod_seekTo(final UZModuleContext moduleContext) {
        if (dView != null) {
            long position = moduleContext.optLong("position", 0);
            dView.seekTo(position);
        }
        if (fView != null) {
            long position = moduleContext.optLong("position", 0);
            fView.seekTo(position);
        }
        // A remote seek is tried whenever a remote player exists, even while local players are
        // also present.
        if (mRemotePlayer != null) {
            long position = moduleContext.optLong("position", 0);
            mRemotePlayer.seekTo(mCurDevice, (int)position);
        }
    }

    /**
     * The fixed player is released and the full player stopped before each is removed from the
     * window; the slots are then nulled so later calls skip them.
     */
    public void jsmethod_remove(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.release();
            removeViewFromCurWindow(dView);
            dView = null;
        }
        if (fView != null) {
            fView.stop();
            removeViewFromCurWindow(fView);
            fView = null;
        }
    }

    /**
     * Returns the full-screen flag of each existing view, using the fixed player's isFullScreen
     * and the full player's isFull.
     */
    public void jsmethod_isFull(final UZModuleContext moduleContext) {
        if (dView != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("isFull", dView.isFullScreen());
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
        if (fView != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("isFull", fView.isFull());
                moduleContext.success(ret, true);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * The long volume is sent to the fixed player as both the left and right value, and as a
     * single value to the full player.
     */
    public void jsmethod_setVolume(final UZModuleContext moduleContext) {
        long volume = moduleContext.optLong("volume", 0);
        if (dView != null) {
            dView.setVolume(volume, volume);
        }
        if (fView != null) {
            fView.setVolume(volume);
        }
    }

    /**
     * If isMute is missing, false is used, so calling with no arguments unmutes.
     */
    public void jsmethod_setMuted(final UZModuleContext moduleContext) {
        boolean isMute = moduleContext.optBoolean("isMute", false);
        if (dView != null) {
            dView.setMute(isMute);
        }
        if (fView != null) {
            fView.setMuted(isMute);
        }
    }

    /**
     * Speed defaults to 1 and is cast to float for both players.
     */
    public void jsmethod_setSpeed(final UZModuleContext moduleContext) {
        double speed = moduleContext.optDouble("speed", 1);
        if (dView != null) {
            dView.setSpeed((float) speed);
        }
        if (fView != null) {
            fView.setSpeed((float) speed);
        }
    }

    /**
     * The two player types use different method names: exitFullScreen for the fixed player and
     * stopFullScreen for the full player.
     */
    public void jsmethod_exitFullScreen(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.exitFullScreen();
        }
        if (fView != null) {
            fView.stopFullScreen();
        }
    }

    public void jsmethod_enterFullScreen(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.enterFullScreen();
        }
        if (fView != null) {
            fView.startFullScreen();
        }
    }


    /**
     * 是否锁定状态
     */
    public void jsmethod_isLock(final UZModuleContext moduleContext) {
        // Only the fixed player has a lock state; without it the call fails.
        if (dView != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("isLock", dView.isLock());
                moduleContext.success(ret, true);
            } catch (JSONException ex) {
                fail(moduleContext);
            }
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Only the fixed player accepts danmaku; a missing text is sent as an empty string.
     */
    public void jsmethod_addDanmaku(final UZModuleContext moduleContext) {
        if (dView != null) {
            boolean isSelf = moduleContext.optBoolean("isSelf", false);  //此弹幕是否是自己发送的
            String txt = moduleContext.optString("text", "");
            dView.addDanmaku(txt, isSelf);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Skips on the fixed player; there is no callback.
     */
    public void jsmethod_adSkip(final UZModuleContext moduleContext){
        if(dView !=null){
            dView.skip();
        }
    }

    /**
     * The argument object is read before the null check but is only used by the fixed player.
     */
    public void jsmethod_adUpdate(final UZModuleContext moduleContext){
        JSONObject params = moduleContext.asJSONObject();
        if(dView !=null){
            dView.adUpdate(params);
        }
    }


    /**
     * Returns the URL the preload manager maps the given address to, under "cacheUrl"; an empty
     * input is still passed to getPlayUrl.
     */
    public void jsmethod_getCacheItem(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url", "");
        PreloadManager preloadManager = PreloadManager.getInstance(context());
        String cacheUrl = preloadManager.getPlayUrl(url);
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            ret.put("cacheUrl", cacheUrl);
            ret.put("text", "缓存地址!");
            moduleContext.success(ret, true);
        } catch (JSONException ex) {

        }
    }

    /**
     * The current time cast to int serves as the task's position. The cast keeps the low 32 bits,
     * so the value can be negative and differs from call to call.
     */
    public void jsmethod_mp4StartDownload(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            PreloadManager preloadManager = PreloadManager.getInstance(context());
            preloadManager.addPreloadTask(url, (int) System.currentTimeMillis());
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Removes the preload task for the URL and reports success; an empty URL fails before the
     * manager is touched.
     */
    public void jsmethod_mp4StopDownload(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            PreloadManager preloadManager = PreloadManager.getInstance(context());
            preloadManager.removePreloadTask(url);
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Asks the preload manager to delete the stored file for this URL, using the current context.
     */
    public void jsmethod_mp4RemoveDownload(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            PreloadManager preloadManager = PreloadManager.getInstance(context());
            preloadManager.removeCache(context(), url);
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Sets the save directory to "oxplayer-cache" under the external cache directory on every
     * call. Starts the local server once, then sets a new listener bound to this call's context
     * before starting the download.
     */
    public void jsmethod_hlsStartDownload(final UZModuleContext moduleContext) {
        // Concatenating the File with a string uses the directory's string form, so the result is
        // its path followed by "/oxplayer-cache".
        String saveDir = context().getExternalCacheDir() + "/oxplayer-cache";
        M3U8DownloaderConfig.build(activity()).setSaveDir(saveDir).setDebugMode(true);
        // The server is started only once; its local URLs are needed in onDownloadSuccess below.
        if (m3u8Server == null) {
            m3u8Server = new EncryptM3U8Server();
            m3u8Server.execute();
        }
        String url = moduleContext.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            // Because this listener closes over this call's moduleContext, progress and completion
            // for the download are reported through that context.
            M3U8Downloader.getInstance().setOnM3U8DownloadListener(new OnM3U8DownloadListener() {
                @Override
                public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
                    super.onDownloadItem(task, itemFileSize, totalTs, curTs);
                }

                @Override
                public void onDownloadSuccess(final M3U8Task task) {
                    super.onDownloadSuccess(task);
                    try {
                        // The downloaded playlist path is turned into a local http URL from the
                        // running server, so the file can be played like a stream.
                        String inPath = M3U8Downloader.getInstance().getM3U8Path(task.getUrl());
                        String result = m3u8Server.createLocalHttpUrl(inPath);
                        JSONObject ret = new JSONObject();
                        // Completion uses code 1, which separates it from progress messages, sent
                        // with code 0; errors and per-item events send nothing.
                        ret.put("code", 1);
                        ret.put("text", "下载完成");
                        ret.put("url", task.getUrl());
                        ret.put("localUrl", result);
                        moduleContext.success(ret, true);
                    } catch (JSONException ex) {

                    }
                }

                @Override
                public void onDownloadProgress(final M3U8Task task) {
                    super.onDownloadProgress(task);
                    try {
                        // The "##0.00" pattern always keeps two decimals and at least one integer
                        // digit. For example, a progress of 0.4567 becomes "45.67", 1.0 becomes
                        // "100.00" and 0 becomes "0.00". Progress goes out with false so the same
                        // callback can fire again; completion above goes out with true and
                        // code 1.
                        DecimalFormat df = new DecimalFormat("##0.00");
                        String progress = df.format(task.getProgress() * 100.0f);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("progress", progress);
                        ret.put("url", task.getUrl());
                        moduleContext.success(ret, false);
                    } catch (JSONException ex) {

                    }
                }

                @Override
                public void onDownloadError(final M3U8Task task, final Throwable error) {
                    super.onDownloadError(task, error);
                }
            });
            M3U8Downloader.getInstance().download(url);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Cancels the HLS download for the URL and reports success right away; an empty URL fails.
     */
    public void jsmethod_hlsStopDownload(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            M3U8Downloader.getInstance().cancel(url);
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Cancels the download and deletes its files; the result arrives later through the delete
     * listener, not from this method.
     */
    public void jsmethod_hlsRemoveDownload(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            // onSuccess reports success, while onFail and onError both report failure; onStart
            // sends nothing, so the script receives exactly one of these results.
            M3U8Downloader.getInstance().cancelAndDelete(url, new OnDeleteTaskListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    success(moduleContext);
                }

                @Override
                public void onFail() {
                    fail(moduleContext);
                }

                @Override
                public void onError(final Throwable e) {
                    fail(moduleContext);
                }
            });
        } else {
            fail(moduleContext);
        }
    }

    //投屏



    public void jsmethod_startDlnaSearch(final UZModuleContext moduleContext) {
        // Saves the context that will receive device lists, registers this module with a new
        // broadcast factory, and then starts the search; results arrive later in
        // onDMRDeviceChange.
        this.dlnalistener = moduleContext;
        AllShareProxy proxy = AllShareProxy.getInstance(context());
        DMRDeviceBrocastFactory dmfactory = new DMRDeviceBrocastFactory(
                context());
        dmfactory.registerListener(this);
        proxy.startSearch();
    }

    public void jsmethod_stopDlnaSearch(final UZModuleContext moduleContext) {
        //关闭设备资源
        AllShareProxy proxy = AllShareProxy.getInstance(context());
        // Ends the search through the shared proxy; the saved search context and device list are
        // left as they are.
        proxy.exitSearch();
        success(moduleContext);
    }

    /**
     * The context is saved before the arguments are checked, so a call that later fails still
     * becomes the target for playback callbacks.
     */
    public void jsmethod_startDlnaPush(final UZModuleContext moduleContext) {
        this.pushlistener = moduleContext;
        JSONObject device = moduleContext.optJSONObject("device");
        String pushurl = moduleContext.optString("url", "");
        // Both a device object and a non-empty URL are needed; otherwise the call fails and no
        // remote player is created.
        if (device != null && pushurl.length() > 0) {
            // The remote player is created and registered only once, and is reused until
            // stopDlnaPush sets it to null.
            if (mRemotePlayer == null) {
                mRemotePlayer = new RemotePlayer();
                // 注册回调监听
                mRemotePlayer.registerCallback(this);
            }
            String name = device.optString("name", "");
            // The first device whose friendly name equals the given name becomes mCurDevice and
            // starts playing. Success is still reported when the list is empty or no name matches.
            if (mDeviceList != null && mDeviceList.size() > 0) {
                for (Device candidate : mDeviceList) {
                    if (candidate.getFriendlyName().equals(name)) {
                        mCurDevice = candidate;
                        mRemotePlayer.play(candidate, pushurl);
                        break;
                    }
                }
            }
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Needs both a remote player and a chosen device. After stopping, the callback is unregistered
     * and the player dropped, so the next push builds a new one.
     */
    public void jsmethod_stopDlnaPush(final UZModuleContext moduleContext) {
        if (mRemotePlayer != null && mCurDevice != null) {
            mRemotePlayer.stop(mCurDevice);
            mRemotePlayer.unregisterCallback();
            mRemotePlayer = null;
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Seeks the current device to an int position; it fails unless a push has already selected a
     * device.
     */
    public void jsmethod_dlnaSeekTo(final UZModuleContext moduleContext) {
        int position = moduleContext.optInt("position", 0);
        if (mRemotePlayer != null && mCurDevice != null) {
            mRemotePlayer.seekTo(mCurDevice, position);
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    /**
     * Pause and play have the same preconditions as dlnaSeekTo; their outcome also arrives later
     * through the push callbacks.
     */
    public void jsmethod_dlnaPause(final UZModuleContext moduleContext) {
        if (mRemotePlayer != null && mCurDevice != null) {
            mRemotePlayer.pause(mCurDevice);
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }

    public void jsmethod_dlnaPlay(final UZModuleContext moduleContext) {
        if (mRemotePlayer != null && mCurDevice != null) {
            mRemotePlayer.play(mCurDevice);
            success(moduleContext);
        } else {
            fail(moduleContext);
        }
    }


    //高级用法
    public void jsmethod_setOptionValue(final UZModuleContext moduleContext) {
        // The full player receives the whole argument object. For the fixed player, the key and
        // string value are used only when it is a FixzPlayView.
        if (fView != null) {
            JSONObject params = moduleContext.asJSONObject();
            fView.setOptionValue(params);
        }
        if (dView != null) {
            JSONObject params = moduleContext.asJSONObject();
            // Only the Ijk-based view takes these options; on a FixdPlayView the values are read
            // nowhere and ignored.
            if (dView instanceof FixzPlayView) {
                String value = params.optString("value", "0");
                String key = params.optString("key", "");
                int category = params.optInt("category", 0);
                FixzPlayView pv = (FixzPlayView) dView;
                // category is matched against the four IjkMediaPlayer option categories; any other
                // value, including the default 0 when none match, adds nothing.
                if (category == IjkMediaPlayer.OPT_CATEGORY_FORMAT) {
                    pv.addFormatOption(key, value);
                } else if (category == IjkMediaPlayer.OPT_CATEGORY_CODEC) {
                    pv.addCodecOption(key, value);
                } else if (category == IjkMediaPlayer.OPT_CATEGORY_SWS) {
                    pv.addSwsOption(key, value);
                } else if (category == IjkMediaPlayer.OPT_CATEGORY_PLAYER) {
                    pv.addPlayerOption(key, value);
                }
            }
        }
    }

    /**
     * Same routing as setOptionValue, except that the fixed player receives the value as a long,
     * which defaults to 0.
     */
    public void jsmethod_setOptionIntValue(final UZModuleContext moduleContext) {
        if (fView != null) {
            JSONObject params = moduleContext.asJSONObject();
            fView.setOptionValue(params);
        }
        if (dView != null) {
            JSONObject params = moduleContext.asJSONObject();
            if (dView instanceof FixzPlayView) {
                long value = params.optLong("value", 0);
                String key = params.optString("key", "");
                int category = params.optInt("category", 0);
                FixzPlayView pv = (FixzPlayView) dView;
                if (category == IjkMediaPlayer.OPT_CATEGORY_FORMAT) {
                    pv.addFormatOption(key, value);
                } else if (category == IjkMediaPlayer.OPT_CATEGORY_CODEC) {
                    pv.addCodecOption(key, value);
                } else if (category == IjkMediaPlayer.OPT_CATEGORY_SWS) {
                    pv.addSwsOption(key, value);
                } else if (category == IjkMediaPlayer.OPT_CATEGORY_PLAYER) {
                    pv.addPlayerOption(key, value);
                }
            }
        }
    }

    /**
     * The full player receives the raw scaleType. The fixed player maps 1 to 0, 2 to 5 and 3 to 3,
     * and any other value leaves its scale unchanged.
     */
    public void jsmethod_setScreenScaleType(final UZModuleContext moduleContext) {
        int type = moduleContext.optInt("scaleType", 0);
        if (fView != null) {
            fView.setScaleType(type);
        }
        if (dView != null) {
            if (type == 1) {
                dView.setScreenScaleType(0);
            } else if (type == 2) {
                dView.setScreenScaleType(5);
            } else if (type == 3) {
                dView.setScreenScaleType(3);
            }
        }
    }

    /**
     * Showing and hiding the live controls applies only to the full player.
     */
    public void jsmethod_showLiveControlls(final UZModuleContext moduleContext) {
        if (fView != null) {
            fView.showLiveControlls();
        }
    }

    public void jsmethod_hideLiveControlls(final UZModuleContext moduleContext) {
        if (fView != null) {
            fView.hideLiveControlls();
        }
    }

    /**
     * The select, DLNA and speed panels exist only on the fixed player; these calls do nothing
     * when it is absent.
     */
    public void jsmethod_showSelectView(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.showSelectView();
        }
    }

    public void jsmethod_showDlnaView(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.showDlnaView();
        }
    }

    public void jsmethod_showSpeedView(final UZModuleContext moduleContext) {
        if (dView != null) {
            dView.showSpeedView();
        }
    }

    public void jsmethod_addTTDrawAd(final UZModuleContext moduleContext) {
    }

    public void jsmethod_insertTTDrawAd(final UZModuleContext moduleContext) {
    }

    public void jsmethod_initTTDrawAd(final UZModuleContext moduleContext) {
    }

    // override method
    @Override
    public void onDMRDeviceChange(boolean isAdd) {
        // isAdd is not used; the full device list is read again and resent on every change. When
        // the list is empty or no search listener is set, nothing is sent, so the script keeps its
        // last list. mDeviceList is the list that startDlnaPush matches device names against.
        AllShareProxy proxy = AllShareProxy.getInstance(context());
        // The device operator's list is stored as returned, so mDeviceList holds that same list
        // object.
        this.mDeviceList = proxy.getmDeviceOperator().getDMRDeviceList();
        if (this.mDeviceList != null && this.mDeviceList.size() > 0 && this.dlnalistener != null) {
            try {
                JSONArray devices = new JSONArray();
                for (Device device : this.mDeviceList) {
                    JSONObject one = new JSONObject();
                    one.put("name", device.getFriendlyName());
                    one.put("uuid", device.getUUID());
                    devices.put(one);
                }
                JSONObject ret = new JSONObject();
                ret.put("devices", devices);
                ret.put("code", 0);
                this.dlnalistener.success(ret, false);
            } catch (JSONException ex) {

            }
        }
    }

    @Override
    public void onGetTransportComplete(boolean isSuccess, int currentState) {

    }

    @Override
    public void onGetProgressComplete(boolean isSuccess, int progress) {

    }

    @Override
    public void onGetDurationComplete(boolean isSuccess, int duration) {

    }

    /**
     * Each remote callback sends its own code to the push context with keep-alive false: 2 for
     * replay, 3 for play, 4 for pause, 5 for stop and 6 for seek, with the result in "success".
     */
    @Override
    public void onRePlayComplete(boolean isSuccess) {
        if (this.pushlistener != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("text", "重新播放");
                ret.put("success", isSuccess);
                ret.put("code", 2);
                this.pushlistener.success(ret, false);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Code 3 and the success flag are reported after a remote play request finishes.
     */
    @Override
    public void onPlayComplete(boolean isSuccess) {
        if (this.pushlistener != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("text", "播放完成");
                ret.put("success", isSuccess);
                ret.put("code", 3);
                this.pushlistener.success(ret, false);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Code 4 is reported after a remote pause finishes.
     */
    @Override
    public void onPauseComplete(boolean isSuccess) {
        if (this.pushlistener != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("text", "暂停播放");
                ret.put("success", isSuccess);
                ret.put("code", 4);
                this.pushlistener.success(ret, false);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Code 5 is reported after the remote stop sent by stopDlnaPush; the callback comes through
     * the registered callback path.
     */
    @Override
    public void onStopComplete(boolean isSuccess) {
        if (this.pushlistener != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("text", "停止推屏");
                ret.put("success", isSuccess);
                ret.put("code", 5);
                this.pushlistener.success(ret, false);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Code 6 is reported after a remote seek, whether it came from seekTo or dlnaSeekTo.
     */
    @Override
    public void onSeekComplete(boolean isSuccess) {
        if (this.pushlistener != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("text", "推屏进度");
                ret.put("success", isSuccess);
                ret.put("code", 6);
                this.pushlistener.success(ret, false);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Platform cleanup hook: the fixed player is cleaned and dropped, the full player stopped and
     * removed from the window, and the HLS server stopped if it was ever started.
     */
    @Override
    public void onClean() {
        if (dView != null) {
            dView.clean();
            dView = null;
        }
        if (fView != null) {
            fView.stop();
            removeViewFromCurWindow(fView);
            fView = null;
        }
        if (m3u8Server != null) {
            m3u8Server.stop();
        }
    }


    /**
     * Shared success reply: code 0 with keep-alive true, so the script callback is released after
     * this one message.
     */
    private void success(UZModuleContext moduleContext) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            ret.put("text", "成功");
            moduleContext.success(ret, true);
        } catch (JSONException ex) {

        }
    }

    /**
     * Failure is also sent through the success callback, with code -1 and keep-alive true, so
     * scripts must check the code field rather than expect an error callback.
     */
    private void fail(UZModuleContext moduleContext) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", -1);
            ret.put("text", "失败");
            moduleContext.success(ret, true);
        } catch (JSONException ex) {

        }
    }
}
