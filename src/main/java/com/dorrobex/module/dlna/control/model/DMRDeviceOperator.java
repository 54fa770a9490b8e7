/*
 * Holds the discovered renderers. The copy-on-write list lets callers iterate while the search
 * thread adds.
 */
package com.dorrobex.module.dlna.control.model;

import com.dorrobex.module.upnp.upnp.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The renderers found so far, one per uuid. */
public class DMRDeviceOperator {
    private final List<Device> mDevices = new CopyOnWriteArrayList<>();

    public List<Device> getDMRDeviceList() {
        return mDevices;
    }

    /**
     * Synchronized so the duplicate check and the add happen as one step; returns false for a UUID
     * already present.
     */
    public synchronized boolean add(Device device) {
        for (Device one : mDevices) {
            if (one.getUUID().equals(device.getUUID())) {
                return false;
            }
        }
        return mDevices.add(device);
    }

    public void clear() {
        mDevices.clear();
    }
}
