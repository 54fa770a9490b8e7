/*
 * Adapts AllShareProxy's ACTION_DEVICE_CHANGE broadcasts into calls on one listener. The receiver
 * field is static and guarded by the class lock, so one receiver at a time is registered across
 * all factory instances. Registering again first unregisters the previous receiver.
 */
package com.dorrobex.module.dlna.control.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.dlna.control.base.IDMRDeviceChangeListener;

/** Turns AllShareProxy's device broadcasts into onDMRDeviceChange; a new listener replaces the last. */
public class DMRDeviceBrocastFactory {
    private static BroadcastReceiver sReceiver;
    private final Context mContext;

    public DMRDeviceBrocastFactory(Context context) {
        // Every instance uses the application context, so a receiver registered through one
        // instance can be unregistered through another.
        mContext = context.getApplicationContext();
    }

    public void registerListener(final IDMRDeviceChangeListener listener) {
        synchronized (DMRDeviceBrocastFactory.class) {
            if (sReceiver != null) {
                mContext.unregisterReceiver(sReceiver);
            }
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the extra reads as false.
                    listener.onDMRDeviceChange(intent.getBooleanExtra(AllShareProxy.EXTRA_ADD, false));
                }
            };
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            mContext.registerReceiver(sReceiver, new IntentFilter(AllShareProxy.ACTION_DEVICE_CHANGE),
                    Context.RECEIVER_NOT_EXPORTED);
        }
    }
}
