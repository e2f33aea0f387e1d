package com.elnora.ydh.agents.utils;

import android.app.Activity;
import android.view.View;

/**
 * 屏幕工具类
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * Hides the navigation bar; it comes back on a swipe from the edge and hides again by itself.
     */
    public static void hideBottomUIMenu(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // LAYOUT_HIDE_NAVIGATION lays content out as if the bar were absent, so the layout does
        // not jump when the bar shows. These flags replace any set before.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
