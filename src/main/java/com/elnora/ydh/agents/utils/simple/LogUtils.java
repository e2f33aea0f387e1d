/*
 * Thin wrappers over android.util.Log; the one-argument forms log under the shared tag, the
 * two-argument d under the caller's tag.
 */
package com.elnora.ydh.agents.utils.simple;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    private static final String TAG = "ydh";

    private LogUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
