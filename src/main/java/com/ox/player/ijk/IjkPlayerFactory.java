/*
 * Supplies a PlayerFactory whose lambda ignores the context and builds a new IjkMediaPlayer on
 * each call.
 */
package com.ox.player.ijk;

import com.ox.player.exo.player.PlayerFactory;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerFactory {

    public static PlayerFactory create() {
        return context -> new IjkMediaPlayer();
    }
}
