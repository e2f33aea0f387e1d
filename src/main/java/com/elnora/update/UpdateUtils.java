/*
 * Static helpers for the update flow: debug logging, MD5 hex strings, network checks, a download
 * directory, APK validation, handing off to the installer and pruning old downloads. setUpdate
 * stores the current update's MD5 in private preferences. clean then keeps only those downloads
 * whose file names start with that MD5.
 */
package com.elnora.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

public class UpdateUtils {
    private static final String TAG = "update";
    private static final String PREFS = "update";
    private static final String KEY_UPDATE = "update_md5";
    /**
     * Public and mutable; log writes to Logcat only while this is true.
     */
    public static boolean DEBUG = false;

    public static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes, and each byte becomes two lowercase hex digits, giving 32
            // characters. For example, byte -1 masks to 255 and becomes "ff". Any exception,
            // including a null text, yields an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is missing or no network is active, and the callers treat
        // both cases as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean checkNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static File getDownloadDir(Context context) {
        // Prefers the external cache and falls back to the internal cache when external storage is
        // unavailable.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, "update");
        dir.mkdirs();
        return dir;
    }

    /**
     * 已下载完整的apk：文件存在且能作为zip打开
     */
    public static boolean verify(File apk) {
        // A missing, non-regular or empty file fails without being opened. Otherwise the file must
        // open as a zip, which a truncated download fails.
        if (apk == null || !apk.isFile() || apk.length() == 0) {
            return false;
        }
        try {
            new ZipFile(apk).close();
            return true;
        } catch (Exception e) {
            log("verify failed: " + e);
            return false;
        }
    }

    /**
     * 交给系统安装器；强制更新时结束本进程
     */
    public static void install(Context context, File apk, boolean force) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N a file URI cannot be handed to another app. A content URI from the
        // FileProvider with authority package name + ".fileProvider" is used instead, with read
        // access granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        // A forced update ends this process right after handing off to the installer, so the old
        // version does not keep running.
        if (force) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 删除不属于当前记录的更新的下载文件
     */
    public static void clean(Context context) {
        String current = getPrefs(context).getString(KEY_UPDATE, null);
        File[] files = getDownloadDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // With no stored MD5 every file is deleted; otherwise files prefixed by the stored MD5
            // are kept.
            if (current == null || !file.getName().startsWith(current)) {
                file.delete();
            }
        }
    }

    public static void setUpdate(Context context, String md5) {
        getPrefs(context).edit().putString(KEY_UPDATE, md5).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
