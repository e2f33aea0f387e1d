package com.elnora.ydh.agents.utils.simple;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Intent 工具类
 */
public class IntentUtils {

    private IntentUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Opens the file with the app that handles its type, found from the file suffix, through the
     * app's FileProvider; a toast says so when no app can open it.
     */
    public static void openFile(Context context, File file) {
        String suffix = CommonUtils.getFileSuffixNameNoDot(file.getName());
        String mimeType = suffix == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        // The authority must match the provider declared in the manifest: package name plus
        // ".fileProvider". getUriForFile throws for a file outside the provider's configured
        // paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // The read grant lets the receiving app open the content Uri. NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
