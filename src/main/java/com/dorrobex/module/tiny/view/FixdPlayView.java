/*
 * Adds only a context constructor to VideoView; all playback behaviour is inherited.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;

import com.ox.player.exo.player.VideoView;

/** The embedded on-demand player. */
public class FixdPlayView extends VideoView {

    public FixdPlayView(Context context) {
        super(context);
    }
}
