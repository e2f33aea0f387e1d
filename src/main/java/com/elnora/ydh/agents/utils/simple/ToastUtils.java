package com.elnora.ydh.agents.utils.simple;

import android.widget.Toast;

import com.elnora.ydh.agents.app.AppApplication;

/**
 * Toasts over the application context. The plain variants must run on the main thread; the "Safe"
 * ones may be called from any thread and post the toast to it.
 */
public class ToastUtils {

    private ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLongToastSafe(int resId) {
        showLongToastSafe(AppApplication.getAppApplication().getString(resId));
    }

    public static void showLongToastSafe(final String text) {
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLongToast(text);
            }
        });
    }

    private static void show(String text, int duration) {
        Toast.makeText(AppApplication.getAppApplication(), text, duration).show();
    }
}
