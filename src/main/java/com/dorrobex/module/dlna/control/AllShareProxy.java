/*
 * Runs one SSDP discovery round per startSearch on a background thread, keeps the renderers it
 * finds in the shared DMRDeviceOperator, and announces each newly added one with a broadcast sent
 * only to this app. startSearch opens a socket and hands it to search. search sends one M-SEARCH,
 * then reads answers until five seconds pass with none, or until exitSearch closes the socket and
 * receive throws. Each answer's LOCATION url is fetched and parsed into a Device. The operator
 * drops a device whose UUID it already holds, and no broadcast follows.
 */
package com.dorrobex.module.dlna.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrobex.module.dlna.control.model.DMRDeviceOperator;
import com.dorrobex.module.dlna.control.rendercontrol.RemotePlayer;
import com.dorrobex.module.upnp.upnp.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Searches for DLNA renderers: an SSDP M-SEARCH to the address in the system property
 * ssdp.address (host:port, 239.255.255.250:1900 when unset), then each answer's description.
 * Every new renderer is broadcast as ACTION_DEVICE_CHANGE.
 */
public class AllShareProxy {
    public static final String ACTION_DEVICE_CHANGE = "com.dorrobex.module.dlna.DMR_DEVICE_CHANGE";
    public static final String EXTRA_ADD = "isAdd";
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Case-insensitive and multiline, so the header is found on any line of the answer; the url
     * runs up to the first whitespace.
     */
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static AllShareProxy sInstance;
    private final Context mContext;
    private final DMRDeviceOperator mDeviceOperator = new DMRDeviceOperator();
    /**
     * The socket of the latest search, kept so exitSearch can close it and end that search's
     * receive loop.
     */
    private DatagramSocket mSocket;

    private AllShareProxy(Context context) {
        mContext = context;
    }

    public static synchronized AllShareProxy getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept because the singleton outlives any Activity that
            // asks for it.
            sInstance = new AllShareProxy(context.getApplicationContext());
        }
        return sInstance;
    }

    public DMRDeviceOperator getmDeviceOperator() {
        return mDeviceOperator;
    }

    /** Searches in the background until no answer comes for 5 seconds, or exitSearch. */
    public synchronized void startSearch() {
        try {
            final DatagramSocket socket = new DatagramSocket();
            mSocket = socket;
            new Thread(() -> search(socket)).start();
        } catch (IOException e) {
            Log.w("AllShareProxy", "search: " + e);
        }
    }

    private void search(DatagramSocket socket) {
        try {
            String address = System.getProperty("ssdp.address", "239.255.255.250:1900");
            int colon = address.lastIndexOf(':');
            // MX: 2 lets renderers spread their answers over up to two seconds, and ST asks only
            // MediaRenderer:1 devices to answer.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                    + RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            // The timeout applies to each receive, so the loop ends five seconds after the last
            // answer, not five seconds after the request.
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address.substring(0, colon)),
                    Integer.parseInt(address.substring(colon + 1))));
            // The buffer is reused, but each decode reads only packet.getLength() bytes, so bytes
            // left over from a longer earlier answer are ignored.
            byte[] buffer = new byte[2048];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                Matcher location = LOCATION.matcher(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                // A failed description fetch is logged and the loop goes on to the next answer
                // instead of ending the search.
                try {
                    Device device = location.find() ? Device.parse(location.group(1), RemotePlayer.http(location.group(1), null, null)) : null;
                    if (device != null && mDeviceOperator.add(device)) {
                        // setPackage limits the broadcast to this app, which matches the
                        // non-exported receiver in DMRDeviceBrocastFactory.
                        mContext.sendBroadcast(new Intent(ACTION_DEVICE_CHANGE).setPackage(mContext.getPackageName())
                                .putExtra(EXTRA_ADD, true));
                    }
                } catch (IOException e) {
                    Log.w("AllShareProxy", "description: " + e);
                }
            }
        } catch (IOException e) {
            // the search timed out or exitSearch closed it
        } finally {
            socket.close();
        }
    }

    /** Stops the search and forgets the renderers found. */
    public synchronized void exitSearch() {
        if (mSocket != null) {
            // Closing the socket makes a blocked receive throw, which ends search through its
            // outer catch.
            mSocket.close();
            mSocket = null;
        }
        // Clearing sends no broadcast, so listeners are not told that the list emptied.
        mDeviceOperator.clear();
    }
}
