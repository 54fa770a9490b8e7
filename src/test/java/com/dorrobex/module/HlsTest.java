/*
 * Robolectric tests of HLS download commands against the local server from CacheTest. The master
 * playlist points to one media playlist with a key and three segments. Every other path answers
 * with its own path as its body, so each downloaded file can be traced to its source. One test
 * downloads, reads the rewritten local playlist and files, then removes them; the other stops a
 * slow download and expects no completion.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HlsTest {
    private final HostExample host = new HostExample();
    private String base;

    @Before
    public void setUp() throws Exception {
        host.setUp();
        // The media playlist names s0 and s2 relatively and s1 by an absolute URL built from base;
        // the lambda reads base only when a request comes, after serve has set it.
        base = CacheTest.serve(path -> (path.endsWith("master.m3u8") ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/media.m3u8\n"
                : path.endsWith(".m3u8") ? "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.key\",IV=0x1\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\n"
                + base + "low/s1.ts\n#EXTINF:1,\ns2.ts\n#EXT-X-ENDLIST\n" : path).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * openStream reads both the local file URL and the http URLs, so the same helper checks
     * either.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void downloadsServesAndRemoves() throws Exception {
        // The first call has no url and is expected to answer code -1.
        host.run("hlsStartDownload", "hlsStartDownload {url:'" + base + "master.m3u8'}");
        // Takes localUrl from the completion answer and turns the JSON-escaped \/ back into /.
        String url = host.waitFor("code:1", 5000).replaceAll(".*localUrl:(.*)}", "$1").replace("\\/", "/");
        String dir = url.substring(0, url.lastIndexOf('/') + 1);
        // Three segments are expected to give progress 33.33, 66.67 and 100.00.
        assertTrue(host.answers.toString().matches(".*code:-1.*progress:33.33.*progress:66.67.*progress:100.00.*code:1.*"));
        // The local playlist is expected to rename the key to key0.key and the segments to 0.ts,
        // 1.ts and 2.ts, all relative to its own folder.
        assertTrue(get(url).endsWith("URI=\"key0.key\",IV=0x1\n#EXTINF:1,\n0.ts\n#EXTINF:1,\n1.ts\n#EXTINF:1,\n2.ts\n#EXT-X-ENDLIST\n"));
        // Each file holds its source path, showing that the absolute s1 URL and the relative key
        // were both fetched under /low/.
        assertEquals("/low/s1.ts", get(dir + "1.ts"));
        assertEquals("/low/k.key", get(dir + "key0.key"));
        host.run("hlsRemoveDownload {url:'" + base + "master.m3u8'}");
        assertTrue(host.waitFor("hlsRemoveDownload", 1000).contains("code:0"));
        // Removal is expected to delete the whole local folder.
        assertFalse(new File(new URL(dir).getPath()).exists());
    }

    @Test
    public void stopSendsNoCompletion() throws Exception {
        // On a slow path each 1000-byte piece comes 100 ms apart, so the download is still running
        // when it is stopped after 300 ms.
        host.run("hlsStartDownload {url:'" + base + "slow/master.m3u8'}", "wait 300", "hlsStopDownload {url:'" + base + "slow/master.m3u8'}");
        // With 0 ms, waitFor checks the answers once and does not wait.
        assertTrue(host.waitFor("hlsStopDownload", 0).contains("code:0"));
        // Waits 3 s to confirm that no code 1 completion arrives after the stop.
        assertNull(host.waitFor("code:1", 3000));
    }
}
