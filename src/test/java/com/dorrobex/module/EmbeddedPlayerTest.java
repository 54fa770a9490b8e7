/*
 * Robolectric tests of the module's embedded player commands. play adds an event listener and
 * opens a player in a 320x180 rect over the two-item list TWO. It waits for the first item to play
 * and returns the content view's first child. player reads the view's private mPlayer field, and
 * find searches a view tree depth-first for a TextView with exactly the given text. Every source
 * plays as 10 seconds, so durations and positions in the expected answers are fixed.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.module.tiny.view.FixdPlayView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ox.player.exo.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedPlayerTest {
    /**
     * Ends with the closing brace so that callers can prepend an opening brace and their own keys;
     * FeedTest reuses the same list.
     */
    static final String TWO = "data:[{title:'One',url:'widget://1.mp4'},{title:'Two',url:'widget://2.mp4'}]}";
    private final HostExample host = new HostExample();

    @Before
    public void setUp() {
        host.setUp();
    }

    static VideoView play(HostExample host, String call) throws Exception {
        host.run("addEventListener", call + "rect:{w:320,h:180}," + TWO);
        // Waits at most 500 ms; if no playing event comes, null fails the test here.
        assertNotNull(host.waitFor("playing,index:0", 500));
        // The host adds views to android.R.id.content, so the new player is expected as its first
        // child.
        return (VideoView) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static MediaPlayer player(VideoView view) {
        return ReflectionHelpers.getField(view, "mPlayer");
    }

    /** The view under root whose text is text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The loop runs only when root is a ViewGroup; children are searched in order and the
        // first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fixdPlayPlaysTheListInTurnAndStopsAtItsEnds() throws Exception {
        VideoView view = play(host, "fixdPlay {");
        // Without a coreType, fixdPlay is expected to use the SimpleExoPlayer core.
        assertTrue(player(view) instanceof SimpleExoPlayer);
        // prev on item 0 has nothing before it; seeking to 9900 of 10000 ms and waiting 100 ms
        // lets item 0 complete before next moves to item 1.
        host.run("prev", "seekTo {position:9900}", "wait 100", "next", "getInfo", "playIndex {index:0}", "wait 40", "pause",
                "start", "replay", "position", "duration", "hidePlay");
        // position must have one to three digits, so it must be under 1000 ms, since replay
        // restarted the item just before.
        assertTrue(host.answers.toString().matches(".*completed,index:0.*playing,index:1.*getInfo.*title:Two.*"
                + "playing,index:0.*paused,index:0.*playing,index:0.*position:\\d{1,3}}.*duration:10000.*"));
        // hidePlay is expected to hide the view, not detach it; remove then detaches it.
        assertEquals(View.GONE, view.getVisibility());
        host.run("remove");
        assertNull(view.getParent());
    }

    @Test
    public void queriesAndSettings() throws Exception {
        host.run("getSpeed", "isLock");
        VideoView view = play(host, "fixdPlay {coreType:1,");
        // A 640x180 video in the 320x180 rect gives each scale type a different width.
        ReflectionHelpers.setField(shadowOf(player(view)), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player(view)), "videoHeight", 180);
        int[] widths = new int[4];
        for (int type = 1; type <= 3; type++) {
            host.run("setScreenScaleType {scaleType:" + type + "}");
            widths[type] = view.getChildAt(0).getLayoutParams().width;
        }
        // Index 0 is unused; types 1, 2 and 3 are expected to give widths 320, 640 and
        // MATCH_PARENT (-1).
        assertEquals("[0, 320, 640, -1]", java.util.Arrays.toString(widths));
        host.run("setSpeed {speed:1.5}", "getSpeed", "enterFullScreen", "isFull", "exitFullScreen", "isFull", "screenShot");
        // getSpeed and isLock are called before any player exists, so both are expected to answer
        // code -1.
        assertTrue(host.answers.toString().matches(".*getSpeed -> \\{code:-1.*isLock -> \\{code:-1.*speed:1.5.*isFull:true.*"
                + "isFull:false.*base64:iVBOR.*"));
    }

    @Test
    public void fixzPlayHonoursCoreCacheAndIjkOptions() throws Exception {
        // With coreType 0, fixzPlay is expected to build a FixdPlayView.
        assertTrue(play(host, "fixzPlay {coreType:0,") instanceof FixdPlayView);
        host.run("remove");
        VideoView view = play(host, "fixzPlay {");
        // Reads the private mCacheEnabled flag, which is expected to be on for fixzPlay without a
        // coreType.
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "mCacheEnabled"));
        // next builds a new player, which is expected to carry the options that were set before
        // it.
        host.run("setOptionValue {category:1,key:'probesize',value:'4096'}", "setOptionIntValue {category:4,key:'framedrop',value:1}",
                "next");
        IjkMediaPlayer next = (IjkMediaPlayer) player(view);
        // Options are keyed as "category:key", so the expected text is "4096 1".
        assertEquals("4096 1", next.options.get("1:probesize") + " " + next.options.get("4:framedrop"));
    }

    @Test
    public void fontOverlaysAndPanels() throws Exception {
        host.run("setTTF {ttfUrl:'widget://fonts/player.ttf'}", "setTTF {ttfUrl:'fonts/player.ttf'}");
        assertEquals("[setTTF -> {code:0,text:成功}, setTTF -> {code:-1,text:失败}]", host.answers.toString());
        VideoView view = play(host, "fixdPlay {");
        host.run("addComponent {id:'c',text:'Hi',rect:{x:10,y:10}}", "updateComponent {id:'c',text:'Bye'}", "showSelectView");
        // updateComponent replaced the text, so no view should still show Hi.
        assertNull(find(view, "Hi"));
        find(view, "Bye").performClick();
        // Clicking Two in the select view is expected to play index 1.
        find(view, "Two").performClick();
        host.run("wait 40", "showSpeedView");
        find(view, "2.0x").performClick();
        host.run("getSpeed", "showVipView", "adUpdate {text:'Ad'}");
        assertNotNull(find(view, "VIP"));
        host.run("hideVipView", "adSkip", "addDanmaku {text:'wow'}");
        assertNull(find(view, "VIP"));
        assertNull(find(view, "Ad"));
        assertNotNull(find(view, "wow"));
        // The click event is expected to carry the component id c.
        assertTrue(host.answers.toString().matches(".*eventType:click,id:c.*playing,index:1.*speed:2.*paused.*playing.*"));
        host.run("clean");
        assertNull(view.getParent());
    }
}
