/*
 * Robolectric tests of the module's full-screen feed players. open starts one over the two-item
 * list and takes the content view's first child as a FullBaseView. fling feeds that view a touch
 * sequence of down, move and up, then asks for getInfo. The dbPlay test drags to refresh and load
 * more, then edits the list around the playing item. The zbPlay test sends live-room messages and
 * checks which texts are shown.
 */
package com.dorrobex.module;

import static com.dorrobex.module.EmbeddedPlayerTest.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dorrobex.module.tiny.view.FullBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private final HostExample host = new HostExample();
    private FullBaseView feed;

    private void open(String call) throws Exception {
        host.setUp();
        host.run("addEventListener", call + " {" + EmbeddedPlayerTest.TWO, "wait 40");
        feed = (FullBaseView) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void fling(int fromY, int toY) throws Exception {
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // The three events step from fromY halfway to toY and then to toY; e.g. fling(200,
            // 800) touches at 200, 500 and 800, 10 ms apart.
            feed.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100, fromY + (toY - fromY) * i / 2, 0));
        }
        host.run("wait 40", "getInfo");
    }

    @Test
    public void dbPlayPagesAndKeepsTheItemPlayingAsDataComes() throws Exception {
        open("dbPlay");
        // The downward drag is expected to refresh while One plays; the first upward drag moves to
        // Two, and the second, made at the list's end, asks to load more.
        fling(200, 800);
        host.run("stopFresh");
        assertFalse(find(feed, "Refreshing...").isShown());
        fling(800, 200);
        fling(800, 200);
        assertTrue(host.answers.toString().matches(".*eventType:refresh.*title:One.*title:Two.*eventType:loadMore.*"));
        host.answers.clear();
        // The empty insert is expected to answer code -1. Adding Zero and inserting Half at 2
        // gives Zero, One, Half, Two, so playing Two sits at 3 and prev moves to Half.
        host.run("insertDataBefore {index:1,data:[]}", "addDataBefore {data:[{title:'Zero',url:'widget://0.mp4'}]}",
                "insertDataBefore {index:2,data:[{title:'Half',url:'widget://h.mp4'}]}", "getInfo", "prev", "wait 40", "getInfo",
                "addDataAfter {data:[{title:'Three',url:'widget://3.mp4'}]}", "playIndex {index:4}",
                "updateDataAtIndex {index:4,url:'widget://new.mp4'}", "wait 40", "getInfo");
        assertTrue(host.answers.toString().matches(".*code:-1.*code:0.*code:0.*title:Two.*title:Half.*code:0.*"
                + "duration:10000.*title:Three.*new.mp4.*"));
        host.run("hidePlay", "showPlay", "setSpeed {speed:0.5}", "addComponent {id:'c',text:'C'}");
        // After hidePlay and showPlay the player is expected to be playing again, with speed 0.5.
        assertTrue(EmbeddedPlayerTest.player(feed).isPlaying() && feed.getSpeed() == 0.5f);
        // The feed is expected to accept addComponent rather than answer code -1.
        assertFalse(host.answers.toString().contains("addComponent -> {code:-1"));
    }

    @Test
    public void zbPlayShowsTheLiveRoom() throws Exception {
        open("zbPlay");
        host.run("sendLiveMessage {name:'Ann',text:'hi'}", "sendLiveGift {name:'Bob',gift:'rose',count:3}",
                "sendLiveMembers {members:[{name:'Cy'},'Di']}", "sendLiveDanmaku {text:'fly'}", "updateUserInfo {userInfo:{name:'Eve'}}",
                "hongbaoAction {action:1}", "addStyle {id:'s',text:'S1'}", "updateStyles {styles:[{id:'s',text:'S2'}]}");
        for (String text : new String[]{"Ann: hi", "Bob rose x3", "Cy", "Di", "fly", "Eve", "Hongbao", "S2"}) {
            // Each text is also the assertion message, so a failure names the text that is
            // missing.
            assertTrue(text, find(feed, text).isShown());
        }
        // updateStyles replaced S1 with S2 under the same id.
        assertNull(find(feed, "S1"));
        find(feed, "Hongbao").performClick();
        find(feed, "Eve").performClick();
        assertTrue(host.answers.toString().matches(".*eventType:hongbao.*eventType:user.*"));
        // Action 2 is expected to show Opened, and hideLiveControlls to hide the user name.
        host.run("hongbaoAction {action:2}", "hideLiveControlls");
        assertNotNull(find(feed, "Opened"));
        assertFalse(find(feed, "Eve").isShown());
        host.run("clean");
        assertNull(feed.getParent());
    }
}
