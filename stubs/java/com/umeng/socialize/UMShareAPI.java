// Stand-in for the Umeng share SDK (com.umeng.socialize, not served): starts the share sheet that
// ShareAction built and, when the sheet or the app returns, reports the outcome to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    public static final int REQUEST_CODE_SHARE = 10103;

    private static final UMShareAPI instance = new UMShareAPI();

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    void startShare(Activity activity, Intent intent, SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
        listener.onStart(platform);
        activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    /**
     * The activity that started a share hands every result here; the share's own one reports
     * onResult when it came back RESULT_OK, onCancel otherwise.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SHARE || pendingListener == null) {
            return;
        }
        UMShareListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        pendingListener = null;
        pendingPlatform = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }
}
