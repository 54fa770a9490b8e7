/*
 * Robolectric test of the module's DLNA commands against a local DlnaRenderer that advertises two
 * devices. The test searches and picks a device in the view. It then pushes a URL and sends pause,
 * play, seek and stop, and compares the actions the renderer logged. Finally it expects a push
 * made after the renderer closes to fail.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renderer.DlnaRenderer;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    private final HostExample host = new HostExample();

    @Test
    public void searchesPushesAndControlsARenderer() throws Exception {
        host.setUp();
        DlnaRenderer tv = new DlnaRenderer(0, "Living Room TV", "Bedroom TV");
        System.setProperty("ssdp.address", "127.0.0.1:" + tv.port());
        // The push made before any search, with no device, is expected to answer code -1, as the
        // final regex checks.
        host.run("startDlnaPush {url:'http://v/a.mp4'}", "startDlnaSearch");
        assertTrue(host.waitFor("Bedroom TV", 3000).contains("devices:[{name:Living Room TV,uuid:5d6f7a10-0"));
        EmbeddedPlayerTest.play(host, "fixdPlay {");
        host.run("showDlnaView");
        EmbeddedPlayerTest.find(host.activity.getWindow().getDecorView(), "Bedroom TV").performClick();
        host.run("startDlnaPush {device:{name:'Bedroom TV'},url:'http://v/a.mp4?a=1&b=2'}");
        assertNotNull(host.waitFor("success:true,code:3", 2000));
        // Position 65000 ms is expected as the REL_TIME seek target 00:01:05.
        host.run("dlnaPause", "dlnaPlay", "seekTo {position:65000}", "wait 300", "stopDlnaPush");
        assertNotNull(host.waitFor("code:5", 2000));
        host.run("dlnaSeekTo");
        tv.close();
        // InstanceID=0 is removed from each logged action, so only action names and their
        // arguments are compared.
        assertEquals("[Bedroom TV: SetAVTransportURI CurrentURI=http://v/a.mp4?a=1&b=2 CurrentURIMetaData=, Bedroom TV: Play Speed=1,"
                + " Bedroom TV: Pause, Bedroom TV: Play Speed=1, Bedroom TV: Seek Unit=REL_TIME Target=00:01:05, Bedroom TV: Stop]",
                tv.actions.toString().replace(" InstanceID=0", ""));
        host.run("startDlnaPush {device:{name:'Bedroom TV'},url:'http://v/b.mp4'}");
        assertNotNull(host.waitFor("success:false,code:3", 6000));
        assertTrue(host.answers.toString().matches("\\[startDlnaPush -> \\{code:-1.*eventType:dlna,index:0,name:Bedroom TV.*"
                + "code:4.*code:2.*code:6.*dlnaSeekTo -> \\{code:-1.*"));
        host.run("stopDlnaSearch", "showDlnaView");
        // After stopDlnaSearch the device list is expected to be empty, so the reopened view shows
        // no Bedroom TV.
        assertNull(EmbeddedPlayerTest.find(host.activity.getWindow().getDecorView(), "Bedroom TV"));
    }
}
