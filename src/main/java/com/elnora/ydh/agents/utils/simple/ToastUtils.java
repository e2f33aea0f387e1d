package com.elnora.ydh.agents.utils.simple;

import android.os.Looper;
import android.widget.Toast;

import com.elnora.ydh.agents.app.AppApplication;

/**
 * Toasts over the application context. Plugins call them from the web view's bridge thread, so a
 * call off the main thread posts the toast to it; the "Safe" ones always post.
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
        // The text is looked up on the calling thread; only the toast itself is posted.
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

    private static void show(final String text, final int duration) {
        // Off the main thread the call is posted there. The repeated call then runs on the main
        // thread and reaches makeText, so it posts only once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HandlerUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
            return;
        }
        // The application context lets a toast show without any screen being referenced.
        Toast.makeText(AppApplication.getAppApplication(), text, duration).show();
    }
}
