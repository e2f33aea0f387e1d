package com.elnora.ydh.agents.utils.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elnora.ydh.agents.utils.simple.AndroidUtils;

/**
 * 状态栏颜色
 */
public class StatusBarColorManager {

    /**
     * Marks the coloured view, so repeated calls find and recolour it instead of adding another.
     */
    private static final String STATUS_BAR_VIEW_TAG = "statusBarColorView";

    private StatusBarColorManager() {
    }

    /**
     * For KitKat, which has no status bar colour: the bar is made translucent and a view of the
     * colour is laid under it. The bar's text colour cannot change before Marshmallow, so
     * isDeepTextColor has no effect here.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity, int color, boolean isDeepTextColor) {
        Window window = activity.getWindow();
        // Translucent status lets content draw under the bar, where the coloured view shows
        // through.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusBarView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
        if (statusBarView == null) {
            statusBarView = new View(activity);
            statusBarView.setTag(STATUS_BAR_VIEW_TAG);
            // Height is 0, and the view is invisible, when the system has no status_bar_height
            // dimen.
            int height = AndroidUtils.getStatusBarHeight(activity);
            decorView.addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        statusBarView.setBackgroundColor(color);
    }

    /**
     * For Lollipop and later: colours the bar itself; from Marshmallow on, deep text makes the
     * icons and text of the bar dark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColorOther(Activity activity, int color, boolean isDeepTextColor) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only without the translucent flag and with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // The other visibility flags are read and kept. Only the light-bar bit changes.
            int flags = decorView.getSystemUiVisibility();
            if (isDeepTextColor) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
