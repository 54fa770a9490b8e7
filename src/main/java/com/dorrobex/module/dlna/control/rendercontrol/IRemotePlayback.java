/*
 * Declares the results RemotePlayer reports. It calls the play, replay, pause, stop and seek
 * methods from its worker thread, with isSuccess false when a request failed.
 */
package com.dorrobex.module.dlna.control.rendercontrol;

/** What a renderer did, as RemotePlayer reports it. */
public interface IRemotePlayback {

    interface Callback {
        void onGetTransportComplete(boolean isSuccess, int currentState);

        void onGetProgressComplete(boolean isSuccess, int progress);

        void onGetDurationComplete(boolean isSuccess, int duration);

        void onRePlayComplete(boolean isSuccess);

        void onPlayComplete(boolean isSuccess);

        void onPauseComplete(boolean isSuccess);

        void onStopComplete(boolean isSuccess);

        void onSeekComplete(boolean isSuccess);
    }
}
