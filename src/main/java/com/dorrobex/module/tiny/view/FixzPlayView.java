/*
 * Adds Ijk option handling to VideoView. Each added option is kept in mOptions and applied at once
 * to the current engine. onPlayerCreated replays the whole list, in the order added, onto each new
 * engine. Engines that are not IjkMediaPlayer receive no options.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.media.MediaPlayer;

import com.ox.player.exo.player.VideoView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The embedded live player: its Ijk options reach the engine playing now and every next one. */
public class FixzPlayView extends VideoView {
    private final List<Object[]> mOptions = new ArrayList<>();
    /**
     * Null until the first engine exists; apply does nothing then, because instanceof fails on
     * null.
     */
    private MediaPlayer mPlayer;

    public FixzPlayView(Context context) {
        super(context);
    }

    public void addFormatOption(String key, Object value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, key, value);
    }

    public void addCodecOption(String key, Object value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, key, value);
    }

    public void addSwsOption(String key, Object value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_SWS, key, value);
    }

    public void addPlayerOption(String key, Object value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, key, value);
    }

    /** A Number value is set as a long, anything else as a String. */
    public void addOption(int category, String key, Object value) {
        // Index 0 holds the category, 1 the key and 2 the value.
        Object[] option = {category, key, value};
        mOptions.add(option);
        apply(mPlayer, option);
    }

    @Override
    protected void onPlayerCreated(MediaPlayer player) {
        mPlayer = player;
        for (Object[] option : mOptions) {
            apply(player, option);
        }
    }

    private static void apply(MediaPlayer player, Object[] option) {
        if (player instanceof IjkMediaPlayer) {
            // A Number is truncated to a long, so 1.9 is sent as 1. Anything else goes through
            // String.valueOf, so true becomes "true".
            if (option[2] instanceof Number) {
                ((IjkMediaPlayer) player).setOption((Integer) option[0], (String) option[1], ((Number) option[2]).longValue());
            } else {
                ((IjkMediaPlayer) player).setOption((Integer) option[0], (String) option[1], String.valueOf(option[2]));
            }
        }
    }
}
