/*
 * Reads a UPnP device description with regular expressions, not an XML parser, and keeps its
 * friendly name, UUID and absolute AVTransport control URL. parse returns a Device only for
 * MediaRenderers that list an AVTransport service.
 */
package com.dorrobex.module.upnp.upnp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A DLNA renderer, as its description XML names it. */
public class Device {
    /**
     * Finds the first AVTransport service type with a version, then lazily the nearest controlURL
     * after it; DOTALL lets the gap span lines and the group leaves out surrounding spaces.
     */
    private static final Pattern CONTROL = Pattern.compile(
            "AVTransport:\\d+\\s*</serviceType>.*?<controlURL>\\s*([^<]*?)\\s*</controlURL>", Pattern.DOTALL);
    private final String mFriendlyName;
    private final String mUUID;
    private final String mControlUrl;

    private Device(String friendlyName, String uuid, String controlUrl) {
        mFriendlyName = friendlyName;
        mUUID = uuid;
        mControlUrl = controlUrl;
    }

    /** The renderer that the description at location names, or null if it is no MediaRenderer with AVTransport. */
    public static Device parse(String location, String xml) {
        String type = tag(xml, "deviceType");
        Matcher control = CONTROL.matcher(xml);
        if (type == null || !type.contains(":MediaRenderer:") || !control.find()) {
            return null;
        }
        try {
            return new Device(tag(xml, "friendlyName"), String.valueOf(tag(xml, "UDN")).replace("uuid:", ""),
                    new URL(new URL(location), control.group(1)).toString());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static String tag(String xml, String name) {
        // Takes the first occurrence only and, since [^<] stops at a tag, only plain text content.
        Matcher matcher = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getControlUrl() {
        return mControlUrl;
    }
}
