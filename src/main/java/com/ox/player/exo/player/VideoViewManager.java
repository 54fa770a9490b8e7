package com.ox.player.exo.player;

/** Holds the one config that every VideoView reads; each setConfig replaces it. */
public class VideoViewManager {
    private static VideoViewConfig sConfig;

    public static void setConfig(VideoViewConfig config) {
        sConfig = config;
    }

    public static VideoViewConfig getConfig() {
        return sConfig;
    }
}
