/*
 * Robolectric test of the module's cache commands against a local HTTP server. serve answers every
 * path with a body chosen by the given function, and caches polls the cache list until it reaches
 * the expected length. The test preloads a video and a thumbnail, downloads and removes files, and
 * stops a slow download. It then clears everything and expects the three download calls made
 * without a url to answer code -1.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final HostExample host = new HostExample();

    /** Serves on 127.0.0.1: each body in 1000-byte writes, 100 ms apart for a path with "slow". */
    static String serve(Function<String, byte[]> bodies) throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress to
        // build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.apply(path);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sends the body in 1000-byte pieces, flushing each one; e.g. 20000 bytes go out
                // as 20 writes, and a path containing "slow" sleeps 100 ms after each, about 2 s
                // in all.
                for (int i = 0; i < body.length; i += 1000) {
                    out.write(body, i, Math.min(1000, body.length - i));
                    out.flush();
                    Thread.sleep(path.contains("slow") ? 100 : 0);
                }
            } catch (IOException | InterruptedException e) {
                // A failed write or an interrupted sleep ends the exchange, so a client that stops
                // reading just loses the connection.
                exchange.close();
            }
        });
        // A cached pool gives each request its own thread, so a slow body does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private JSONArray caches(int size) throws Exception {
        // Polls up to 60 times at 50 ms, about 3 s, for the list to reach size, then reads it once
        // more; a list that never gets there is returned as it is, and the assertion shows the
        // difference.
        for (int t = 0; t < 60 && ProxyVideoCacheManager.getCaches(host.activity).length() != size; t++) {
            Thread.sleep(50);
        }
        return ProxyVideoCacheManager.getCaches(host.activity);
    }

    @Test
    public void preloadsDownloadsAndClears() throws Exception {
        host.setUp();
        String base = serve(path -> new byte[20000]);
        File images = new File(host.activity.getCacheDir(), "web_image_cache");
        // Only the first entry has http URLs; the second entry, with a widget thumb and an rtmp
        // stream, is expected to add no cache entry, so a single 20000-byte entry is awaited.
        host.run("addCacheDatas {data:[{thumb:'" + base + "t.png',url:'" + base + "v.mp4'},{thumb:'widget://t.png',url:'rtmp://h/l'}]}");
        assertEquals(20000, caches(1).getJSONObject(0).getLong("size"));
        host.run("wait 200", "getCacheItem {url:'" + base + "v.mp4'}", "getCacheItem {url:'rtmp://h/l'}", "mp4StartDownload {url:'"
                + base + "a.mp4'}");
        assertEquals(1, images.list().length);
        assertEquals(2, caches(2).length());
        // The slow body takes about 2 s, so it is stopped part-way after 300 ms; the 3 s wait lets
        // that stopped download settle before the directory count is checked.
        host.run("mp4RemoveDownload {url:'" + base + "a.mp4'}", "mp4StartDownload {url:'" + base + "slow.mp4'}", "wait 300",
                "mp4StopDownload {url:'" + base + "slow.mp4'}", "wait 3000");
        assertEquals(1, ProxyVideoCacheManager.getCacheDir(host.activity).list().length);
        host.run("clearCache", "getCacheList", "mp4StartDownload", "mp4StopDownload", "mp4RemoveDownload");
        assertEquals(0, images.exists() ? images.list().length : 0);
        // Answers have their quotes stripped, so the regex matches bare text; the first cacheUrl
        // is expected to begin with an escaped slash, a local path, while the rtmp URL comes back
        // unchanged.
        assertTrue(host.answers.toString().matches(".*cacheUrl:\\\\/.*cacheUrl:rtmp.*list:\\[].*code:-1.*code:-1.*code:-1.*"));
    }
}
