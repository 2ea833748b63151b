/*
 * Holds process-wide state: the visualizer's audio session id, which stays -1 until known, and the
 * current MainActivity.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.util;

import android.content.Context;

public class Constant {
    public static int audioSessionId = -1;
    public static Context context;
}
