package com.ox.player.exo.player;

import android.content.Context;
import android.media.MediaPlayer;

/** Makes the engine that a VideoView plays through. */
public interface PlayerFactory {
    MediaPlayer createPlayer(Context context);
}
