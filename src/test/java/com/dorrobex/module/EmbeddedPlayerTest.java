package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
    static final String TWO = "\"data\":[{\"title\":\"One\",\"url\":\"widget://one.mp4\"},{\"title\":\"Two\",\"url\":\"widget://two.mp4\"}]}";
    private final HostExample host = new HostExample();

    @Before
    public void setUp() {
        host.setUp();
    }

    private VideoView play(String method, String params) throws Exception {
        host.call("addEventListener", "{}");
        host.call(method, "{\"rect\":{\"w\":320,\"h\":180}," + params + TWO);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        assertNotNull(host.waitFor("\"playing\",\"index\":0", 500));
        return (VideoView) content.getChildAt(0);
    }

    static MediaPlayer player(VideoView view) {
        return ReflectionHelpers.getField(view, "mPlayer");
    }

    /** The view under root whose text is text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void setTTFTakesWidgetFontsOnly() throws Exception {
        host.call("setTTF", "{\"ttfUrl\":\"widget://fonts/player.ttf\"}");
        host.call("setTTF", "{\"ttfUrl\":\"fonts/player.ttf\"}");
        assertTrue(host.answers.get(0).contains("\"code\":0"));
        assertTrue(host.answers.get(1).contains("\"code\":-1"));
    }

    @Test
    public void fixdPlayPlaysTheListInTurnAndStopsAtItsEnds() throws Exception {
        VideoView view = play("fixdPlay", "");
        assertTrue(player(view) instanceof SimpleExoPlayer);
        assertEquals(320, view.getLayoutParams().width);
        host.call("prev", "{}");
        host.call("seekTo", "{\"position\":9900}");
        assertNotNull(host.waitFor("\"completed\",\"index\":0", 500));
        assertNotNull(host.waitFor("\"playing\",\"index\":1", 500));
        host.call("next", "{}");
        host.call("getInfo", "{}");
        assertTrue(host.waitFor("getInfo", 0).contains("\"title\":\"Two\""));
        host.call("playIndex", "{\"index\":0}");
        host.pass(50);
        host.call("pause", "{}");
        assertNotNull(host.waitFor("\"paused\",\"index\":0", 500));
        host.call("start", "{}");
        host.call("replay", "{}");
        host.call("position", "{}");
        host.call("duration", "{}");
        assertTrue(host.waitFor("position ->", 0).matches(".*\"position\":\\d{1,3}}"));
        assertTrue(host.waitFor("duration ->", 0).contains("\"duration\":10000"));
        host.call("hidePlay", "{}");
        assertEquals(View.GONE, view.getVisibility());
        host.call("showPlay", "{}");
        assertEquals(View.VISIBLE, view.getVisibility());
        host.call("remove", "{}");
        assertNull(view.getParent());
    }

    @Test
    public void queriesAndSettings() throws Exception {
        host.call("getSpeed", "{}");
        host.call("isLock", "{}");
        assertTrue(host.answers.toString().matches(".*getSpeed.*-1.*isLock.*-1.*"));
        VideoView view = play("fixdPlay", "\"coreType\":1,");
        assertTrue(player(view) instanceof IjkMediaPlayer);
        ReflectionHelpers.setField(shadowOf(player(view)), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player(view)), "videoHeight", 180);
        View texture = view.getChildAt(0);
        int[] widths = new int[4];
        for (int type = 1; type <= 3; type++) {
            host.call("setScreenScaleType", "{\"scaleType\":" + type + "}");
            widths[type] = texture.getLayoutParams().width;
        }
        assertEquals("[0, 320, 640, -1]", java.util.Arrays.toString(widths));
        host.call("setSpeed", "{\"speed\":1.5}");
        host.call("getSpeed", "{}");
        host.call("enterFullScreen", "{}");
        host.call("isFull", "{}");
        host.call("exitFullScreen", "{}");
        host.call("isFull", "{}");
        host.call("isLock", "{}");
        host.call("screenShot", "{}");
        String answers = host.answers.toString();
        assertTrue(answers.contains("\"speed\":1.5"));
        assertTrue(answers.matches(".*\"isFull\":true.*\"isFull\":false.*\"isLock\":false.*\"base64\":\"iVBOR.*"));
        host.call("setMuted", "{\"isMute\":true}");
        assertEquals(0f, shadowOf(player(view)).getLeftVolume(), 0f);
    }

    @Test
    public void ijkOptionsReachEveryEngineOfAFixzView() throws Exception {
        VideoView view = play("fixzPlay", "");
        host.call("setOptionValue", "{\"category\":1,\"key\":\"probesize\",\"value\":\"4096\"}");
        host.call("setOptionIntValue", "{\"category\":4,\"key\":\"framedrop\",\"value\":1}");
        host.call("next", "{}");
        IjkMediaPlayer next = (IjkMediaPlayer) player(view);
        assertEquals("4096", next.options.get("1:probesize"));
        assertEquals(1L, next.options.get("4:framedrop"));
        host.call("fixzPlay", "{\"coreType\":0," + TWO);
        assertFalse(player((VideoView) ((ViewGroup) view.getParent()).getChildAt(1)) instanceof IjkMediaPlayer);
    }

    @Test
    public void overlaysAndPanels() throws Exception {
        VideoView view = play("fixdPlay", "");
        host.call("addComponent", "{\"id\":\"c1\",\"text\":\"Hi\",\"rect\":{\"x\":10,\"y\":10}}");
        host.call("updateComponent", "{\"id\":\"c1\",\"text\":\"Bye\"}");
        assertNull(find(view, "Hi"));
        find(view, "Bye").performClick();
        assertNotNull(host.waitFor("{\"eventType\":\"click\",\"id\":\"c1\"}", 0));
        host.call("showSelectView", "{}");
        find(view, "Two").performClick();
        assertNotNull(host.waitFor("\"playing\",\"index\":1", 500));
        host.call("showSpeedView", "{}");
        find(view, "2.0x").performClick();
        assertEquals(2f, view.getSpeed(), 0f);
        host.call("showVipView", "{}");
        assertNotNull(find(view, "VIP"));
        host.call("hideVipView", "{}");
        assertNull(find(view, "VIP"));
        host.call("adUpdate", "{\"text\":\"Ad\"}");
        assertNotNull(host.waitFor("\"paused\",\"index\":1", 100));
        host.call("adSkip", "{}");
        assertNull(find(view, "Ad"));
        host.call("addDanmaku", "{\"text\":\"wow\",\"isSelf\":true}");
        assertNotNull(find(view, "wow"));
        host.module.onClean();
        assertNull(view.getParent());
    }
}
