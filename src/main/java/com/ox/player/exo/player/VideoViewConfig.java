/*
 * Settings holder that is also its own builder: newBuilder makes a blank instance, and each setter
 * stores one field and returns that same instance for chaining.
 */
package com.ox.player.exo.player;

/** What VideoViews play with; its own builder. */
public class VideoViewConfig {
    PlayerFactory mPlayerFactory;
    boolean mEnableOrientation;

    public static VideoViewConfig newBuilder() {
        return new VideoViewConfig();
    }

    public VideoViewConfig setPlayerFactory(PlayerFactory playerFactory) {
        mPlayerFactory = playerFactory;
        return this;
    }

    public VideoViewConfig setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
        return this;
    }

    public VideoViewConfig build() {
        // Returns this object itself, so later setter calls still change a config already built.
        return this;
    }
}
