/*
 * Wraps the default SharedPreferences with typed static getters and setters for playback state:
 * whether playback is running, whether a song has ever been played, the current window index, the
 * current and end time positions, and an app-open flag. The store lives in a static field that
 * only the private constructor fills, so getInstance must be called once with a Context before any
 * static getter or setter, or they hit a null field. Each setter opens a fresh editor and applies
 * it, so the new value can be read back at once while the disk write finishes in the background.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private static final String PLAYING_KEY = "playing";

    private static final String PLAYED_KEY = "played";

    /**
     * Same text as MusicService.EXTRA_WINDOW_INDEX_KEY, but the two are separate constants used
     * for different purposes.
     */
    private static final String WINDOW_INDEX_KEY = "window_index";

    private static final String CURRENT_TIME_POSITION_KEY = "current_position";

    private static final String END_TIME_POSITION_KEY = "end_position";

    private static SharedPreferences sharedPreferences;

    private static SharedPreferences.Editor editor;

    /**
     * Created on the first getInstance call; later calls ignore their Context and return the same
     * object.
     */
    public static AppPreferences instance;

    private AppPreferences(Context context) {
        sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Defaults to true when never stored, unlike the playing and played flags, which default to
     * false.
     */
    public static boolean getAppOpen() {
        return sharedPreferences.getBoolean("is_app_open", true);
    }

    public static void setAppOpen(boolean appOpen) {
        editor = sharedPreferences.edit();
        editor.putBoolean("is_app_open", appOpen);
        editor.apply();
    }

    public static boolean getPlaying() {
        return sharedPreferences.getBoolean(PLAYING_KEY, false);
    }

    public static void setPlaying(boolean playing) {
        editor = sharedPreferences.edit();
        editor.putBoolean(PLAYING_KEY, playing);
        editor.apply();
    }

    public static boolean getPlayed() {
        return sharedPreferences.getBoolean(PLAYED_KEY, false);
    }

    public static void setPlayed(boolean played) {
        editor = sharedPreferences.edit();
        editor.putBoolean(PLAYED_KEY, played);
        editor.apply();
    }

    /**
     * Both positions read as 0 when nothing has been stored yet.
     */
    public static long getCurrentTimePosition() {
        return sharedPreferences.getLong(CURRENT_TIME_POSITION_KEY, 0);
    }

    public static void setCurrentTimePosition(long position) {
        editor = sharedPreferences.edit();
        editor.putLong(CURRENT_TIME_POSITION_KEY, position);
        editor.apply();
    }

    public static long getEndTimePosition() {
        return sharedPreferences.getLong(END_TIME_POSITION_KEY, 0);
    }

    public static void setEndTimePosition(long position) {
        editor = sharedPreferences.edit();
        editor.putLong(END_TIME_POSITION_KEY, position);
        editor.apply();
    }

    public static int getWindowIndex() {
        return sharedPreferences.getInt(WINDOW_INDEX_KEY, 0);
    }


    public static void setWindowIndex(int windowIndex) {
        editor = sharedPreferences.edit();
        editor.putInt(WINDOW_INDEX_KEY, windowIndex);
        editor.apply();
    }
}
