package com.dorrobex.module.dlna.control.rendercontrol;

import com.dorrobex.module.upnp.upnp.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends a renderer the AVTransport SOAP actions, one at a time off the main thread. */
public class RemotePlayer implements IRemotePlayback {
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private volatile Callback mCallback;

    private interface Result {
        void answer(Callback callback, boolean isSuccess);
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback() {
        mCallback = null;
    }

    @Override
    public void play(Device device, String url) {
        submit(Callback::onPlayComplete, () -> action(device, "SetAVTransportURI", "<CurrentURI>" + escape(url)
                + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>") && action(device, "Play", "<Speed>1</Speed>"));
    }

    @Override
    public void play(Device device) {
        submit(Callback::onRePlayComplete, () -> action(device, "Play", "<Speed>1</Speed>"));
    }

    @Override
    public void pause(Device device) {
        submit(Callback::onPauseComplete, () -> action(device, "Pause", ""));
    }

    @Override
    public void stop(Device device) {
        submit(Callback::onStopComplete, () -> action(device, "Stop", ""));
    }

    /** Seeks to position (ms) as REL_TIME. */
    @Override
    public void seekTo(Device device, int position) {
        int s = position / 1000;
        String target = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        submit(Callback::onSeekComplete, () -> action(device, "Seek", "<Unit>REL_TIME</Unit><Target>" + target + "</Target>"));
    }

    private void submit(final Result result, final Callable<Boolean> work) {
        final Callback callback = mCallback;
        mExecutor.execute(() -> {
            boolean isSuccess;
            try {
                isSuccess = work.call();
            } catch (Exception e) {
                isSuccess = false;
            }
            if (callback != null) {
                result.answer(callback, isSuccess);
            }
        });
    }

    private static boolean action(Device device, String action, String args) throws IOException {
        http(device.getControlUrl(), "\"" + SERVICE + "#" + action + "\"",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
                        + SERVICE + "\"><InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>");
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A GET (body null) or a SOAP POST; the answer's text, or IOException unless it is 2xx. */
    public static String http(String url, String soapAction, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                connection.setRequestProperty("SOAPAction", soapAction);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
            }
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
