/*
 * Static entry point that holds the default check URL and dialog layout and builds per-call
 * checkers. create copies the current URL into a Builder, the Builder collects an optional
 * hand-off listener, and check or checkManual hands everything to a new UpdateAgent.
 */
package com.elnora.update;

import android.content.Context;
import android.text.TextUtils;

/**
 * 统一对外接口
 */

public class UpdateAppManager {

    private static int upgradeDialogLayoutId = R.layout.bugly_update_dialog;
    /**
     * This is read only when create is called, so a later setUrl does not affect Builders that
     * already exist.
     */
    private static String mUrl;

    public static void setUrl(String url) {
        mUrl = url;
        UpdateUtils.log(mUrl);
    }

    public static void setDebuggable(boolean debuggable){
        // This sets a global flag on UpdateUtils for every check.
        UpdateUtils.DEBUG = debuggable;
    }

    public static int getUpgradeDialogLayoutId() {
        return upgradeDialogLayoutId;
    }

    /**
     * 通过layoutid 修改弹窗View
     * 布局中需包含 tag 为 beta_title, beta_upgrade_info, beta_upgrade_feature, beta_cancel_button, beta_confirm_button, line 的控件
     * @param upgradeDialogLayoutId 弹窗View
     */
    public static void setUpgradeDialogLayoutId(int upgradeDialogLayoutId) {
        UpdateAppManager.upgradeDialogLayoutId = upgradeDialogLayoutId;
    }

    /**
     * 由外部开启使用其他方式升级回调
     */
    public interface OnUseOtherWayUpdateListener{
        void onUpdate();
    }

    public static Builder create(Context context){
        // The Builder's own setUrl can still override the static URL for that one check.
        return new Builder(context).setUrl(mUrl);
    }

    public static class Builder{

        private Context mContext;
        private OnUseOtherWayUpdateListener mUseOtherWayUpdateListener;
        private String mUrl;

        /**
         * @param context context
         */
        public Builder(Context context){
            this.mContext = context;
        }

        public Builder setUrl(String url){
            this.mUrl = url;
            return this;
        }

        public Builder setOnUseOtherWayUpdateListener(OnUseOtherWayUpdateListener mUseOtherWayUpdateListener) {
            this.mUseOtherWayUpdateListener = mUseOtherWayUpdateListener;
            return this;
        }

        /**
         * This is an automatic check, so failures and "no update" produce no toast.
         */
        public void check(){
            check(false);
        }

        public void checkManual(){
            check(true);
        }

        private void check(boolean isManual) {
            // A missing context or an empty URL makes both check variants do nothing, with no
            // callback or message.
            if(mContext == null || TextUtils.isEmpty(mUrl)){
                return;
            }
            UpdateAgent updateAgent = new UpdateAgent(mContext, mUrl, isManual);
            updateAgent.setOnUseOtherWayUpdateListener(mUseOtherWayUpdateListener);
            updateAgent.check();
        }
    }

}
