// Stand-in for the Exo player engine, which no registry serves here: it plays through Android's
// own MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

public class SimpleExoPlayer extends MediaPlayer {
}
