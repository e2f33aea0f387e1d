/*
 * Static helpers over an Activity or Context: phone calls, toasts, main-thread posting, version
 * and manifest meta-data lookup, and the status bar height. The version getters share
 * getPackageInfo, which answers null when the package lookup fails, and each getter then returns a
 * fallback.
 */
package com.elnora.ydh.agents.utils.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Android 常用工具类
 */
public class AndroidUtils {

    private AndroidUtils() {
        // Throws even if reached by reflection, so the class is only used through its static
        // methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Dials straight away, so the caller must hold the CALL_PHONE permission.
     */
    public static void call(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    public static String getClassSimpleName(Object object) {
        return object.getClass().getSimpleName();
    }

    public static int getCurrentAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getCurrentAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty name when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    /**
     * A meta-data value of the application element of the manifest; null when it is absent.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A key holding null counts as missing; any other value, such as an integer, is turned
            // into text by String.valueOf.
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier answers 0
        // when there is none, and the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Runs the action on the main thread unless the activity is already finishing.
     */
    public static void runOnUiThreadSafety(Activity activity, Runnable runnable) {
        // A null or finishing activity drops the runnable without running it.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    public static void showMsg(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
