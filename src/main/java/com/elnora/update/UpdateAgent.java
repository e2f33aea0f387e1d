/*
 * Fetches update metadata from the configured URL and decides what to do with it. The response is
 * parsed into an UpdateInfo, and doCheckUpdate works through a fixed order: no result, no update
 * allowed, hand-off to the listener, network condition, and only then the dialog activity. Manual
 * checks report "failed" and "already latest" with toasts, while automatic checks stay silent in
 * those cases.
 */
package com.elnora.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateAgent {
    private IUpdateChecker mUpdateChecker;
    private Context mContext;
    private String mUrl;
    private boolean mIsManual;
    private UpdateAppManager.OnUseOtherWayUpdateListener mUseOtherWayUpdateListener;

    public UpdateAgent(Context context, String url, boolean isManual) {
        // The application context is kept, so the activity started below needs
        // FLAG_ACTIVITY_NEW_TASK, because it is launched from a non-Activity context.
        this.mContext = context.getApplicationContext();
        this.mUrl = url;
        this.mIsManual = isManual;
        mUpdateChecker = new DefaultUpdateChecker();
    }


    public void check(){
        getUpdateInfoFromServer();
    }

    /**
     * 从服务器获取检查更新信息
     */
    private void getUpdateInfoFromServer() {
        RequestParams params = new RequestParams(mUrl);
        // The callback runs asynchronously, so check() returns before any decision is made.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // parse returns null when the response code is not 200, which doCheckUpdate
                    // treats the same as a failed check.
                    UpdateInfo updateInfo = UpdateInfo.parse(result);
                    doCheckUpdate(updateInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON takes the same path as a non-200 response.
                    doCheckUpdate(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 检查更新
     */
    private void doCheckUpdate(UpdateInfo updateInfo) {
        Log.d("bugly", "doCheckUpdate: updateInfo:"+updateInfo);
        if(updateInfo == null) {
            if(mIsManual){
                Toast.makeText(mContext, "检查新版本失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
            return;
        }

        if(!updateInfo.isAllowUpdate){
            if(mIsManual){
                Toast.makeText(mContext, "你已经是最新版本了", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // In this mode no dialog is shown, and if no listener was set, nothing at all happens.
        if(updateInfo.updateMode == UpdateInfo.UPDATE_MODE_BUGLY){
            Log.d("bugly", "doCheckUpdate: 走bugly更新");
            if (mUseOtherWayUpdateListener != null) {
                mUseOtherWayUpdateListener.onUpdate();
            }
            return;
        }

        // Each net type needs its own connectivity test to pass, for example NET_TYPE_WIFI (1)
        // with checkWifi false returns silently. Any other netType value skips all three tests and
        // goes on to the dialog.
        if((updateInfo.netType == UpdateInfo.NET_TYPE_WIFI && !UpdateUtils.checkWifi(mContext)) ||
                (updateInfo.netType == UpdateInfo.NET_TYPE_MOBILE && !UpdateUtils.isMobileNetworkConnected(mContext)) ||
                (updateInfo.netType == UpdateInfo.NET_TYPE_ALL && !UpdateUtils.checkNetwork(mContext))
                ){
            return;
        }

        Intent intent = new Intent(mContext, UpdateAppActivityDialog.class);
        // UpdateInfo is Serializable, so it travels in the intent and the dialog reads it back
        // with getSerializableExtra.
        intent.putExtra(UpdateAppActivityDialog.KEY_UPDATE_INFO, updateInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void setOnUseOtherWayUpdateListener(UpdateAppManager.OnUseOtherWayUpdateListener mUseOtherWayUpdateListener) {
        this.mUseOtherWayUpdateListener = mUseOtherWayUpdateListener;
    }


}
