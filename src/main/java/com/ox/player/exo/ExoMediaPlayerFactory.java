/*
 * Supplies a PlayerFactory that builds a new SimpleExoPlayer on each call, ignoring the context.
 */
package com.ox.player.exo;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ox.player.exo.player.PlayerFactory;

public class ExoMediaPlayerFactory {

    public static PlayerFactory create() {
        return context -> new SimpleExoPlayer();
    }
}
