package com.elnora.ydh.hybrid.utils;

import android.util.Log;

/**
 * Debug log of the hybrid part; it writes nothing until debug() has switched it on.
 */
public class YDHLog {

    /**
     * Only debug() sets it and nothing clears it, so once on the log stays on.
     */
    private static boolean isDebug = false;

    /**
     * Switches the debug log on.
     */
    public static void debug() {
        isDebug = true;
    }

    public static void Logd(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
