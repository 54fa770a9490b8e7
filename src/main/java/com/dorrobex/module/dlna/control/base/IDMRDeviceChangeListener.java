/*
 * Told of a renderer list change; isAdd is true when AllShareProxy found a new renderer.
 */
package com.dorrobex.module.dlna.control.base;

public interface IDMRDeviceChangeListener {
    void onDMRDeviceChange(boolean isAdd);
}
