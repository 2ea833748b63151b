package com.torvoto.exoplayer.constant;

/**
 * Player state kept current by EasyExoPlayer's listener.
 */
public class Constant {
    public static int CURRENT_WINDOW_INDEX = 0;
    public static boolean IS_PLAYING = false;
}
