package com.dorrobex.module.dlna.control.rendercontrol;

import com.dorrobex.module.upnp.upnp.Device;

/** Controls what a renderer plays; each result reaches the Callback registered when it was asked. */
public interface IRemotePlayback {

    void registerCallback(Callback callback);

    void unregisterCallback();

    void play(Device device, String url);

    void play(Device device);

    void pause(Device device);

    void stop(Device device);

    void seekTo(Device device, int position);

    interface Callback {
        void onGetTransportComplete(boolean isSuccess, int currentState);

        void onGetProgressComplete(boolean isSuccess, int temp);

        void onGetDurationComplete(boolean isSuccess, int temp);

        void onRePlayComplete(boolean isSuccess);

        void onPlayComplete(boolean isSuccess);

        void onPauseComplete(boolean isSuccess);

        void onStopComplete(boolean isSuccess);

        void onSeekComplete(boolean isSuccess);
    }
}
