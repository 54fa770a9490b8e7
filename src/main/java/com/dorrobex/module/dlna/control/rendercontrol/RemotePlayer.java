/*
 * Drives a renderer through UPnP AVTransport by posting SOAP envelopes to the Device's control
 * url. Each public command captures the current callback and queues its work on one single-thread
 * executor, so commands run in call order. A callback registered later does not redirect results
 * that are already queued. Work counts as successful only if every request it sends returns
 * normally, and any exception becomes false. http also serves as the plain GET that AllShareProxy
 * uses to read device descriptions.
 */
package com.dorrobex.module.dlna.control.rendercontrol;

import com.dorrobex.module.dlna.control.rendercontrol.IRemotePlayback.Callback;
import com.dorrobex.module.upnp.upnp.Device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Sends a renderer the AVTransport SOAP actions, one at a time off the main thread; each result
 * reaches the callback registered when it was asked.
 */
public class RemotePlayer {
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    /**
     * With one thread, a seekTo issued after play is sent only once play's requests have finished.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so the capture in submit sees a registration made on any thread.
     */
    private volatile Callback mCallback;

    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    public void unregisterCallback() {
        mCallback = null;
    }

    public void play(Device device, String url) {
        // The url is escaped because a raw & or < in it would break the XML. Play is sent only
        // after SetAVTransportURI has returned without throwing.
        submit(Callback::onPlayComplete, () -> action(device, "SetAVTransportURI", "<CurrentURI>" + escape(url)
                + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>") && action(device, "Play", "<Speed>1</Speed>"));
    }

    public void play(Device device) {
        submit(Callback::onRePlayComplete, () -> action(device, "Play", "<Speed>1</Speed>"));
    }

    public void pause(Device device) {
        submit(Callback::onPauseComplete, () -> action(device, "Pause", ""));
    }

    public void stop(Device device) {
        submit(Callback::onStopComplete, () -> action(device, "Stop", ""));
    }

    /** Seeks to position (ms) as REL_TIME. */
    public void seekTo(Device device, int position) {
        // Milliseconds are truncated to whole seconds: 3725999 ms gives 3725 s, and that gives
        // 01:02:05.
        int s = position / 1000;
        String target = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        submit(Callback::onSeekComplete, () -> action(device, "Seek", "<Unit>REL_TIME</Unit><Target>" + target + "</Target>"));
    }

    private void submit(final BiConsumer<Callback, Boolean> result, final Callable<Boolean> work) {
        // Captured now, so the result goes to the callback that was registered when the command
        // was issued.
        final Callback callback = mCallback;
        mExecutor.execute(() -> {
            boolean isSuccess;
            try {
                isSuccess = work.call();
            } catch (Exception e) {
                isSuccess = false;
            }
            // With no callback the work still runs and its result is dropped.
            if (callback != null) {
                result.accept(callback, isSuccess);
            }
        });
    }

    /**
     * Returns true whenever it returns; a failed request surfaces as the IOException from http.
     */
    private static boolean action(Device device, String action, String args) throws IOException {
        http(device.getControlUrl(), "\"" + SERVICE + "#" + action + "\"",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
                        + SERVICE + "\"><InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>");
        return true;
    }

    private static String escape(String text) {
        // & is replaced first, so the & inside the entities added afterwards is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A GET (body null) or a SOAP POST; the answer's text, or IOException unless it is 2xx. */
    public static String http(String url, String soapAction, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is five seconds, for connecting and for each read.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // A null body sends nothing, and the request stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                connection.setRequestProperty("SOAPAction", soapAction);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The \A delimiter makes the whole stream a single token; an empty body gives "".
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } finally {
            // Disconnects on every path, including when a stream throws.
            connection.disconnect();
        }
    }
}
