package com.elnora.ydh.agents.utils.simple;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 工具类
 */
public class HandlerUtils {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private HandlerUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Always posts, so the runnable runs after the current main-thread work even when called from
     * the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
