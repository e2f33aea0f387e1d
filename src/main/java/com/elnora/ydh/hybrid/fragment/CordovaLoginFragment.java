/*
 * Cordova fragment that always shows the bundled login page and reloads it on each new intent. An
 * error reload starts the login activity again instead of retrying in place, and a listener set
 * through setListener is told when loading ends, errors or reloads.
 */
package com.elnora.ydh.hybrid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;

/**
 * 自定义的Fragment，间接继承自CordovaFragment(该类继承自Fragment)
 */
public class CordovaLoginFragment extends BaseCordovaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 将url的地址加载到appView中，appView是从基类继承下来的成员
        loadUrl(loginUrl);
        return appView.getView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUrl(loginUrl);
    }

    @Override
    protected void onErrorReload() {
        CordovaLoginActivity.startLoginActivity(getActivity());
    }


    @Override
    protected void onPageFinished() {
        // The listener is optional; with none set, finished loads are ignored.
        if (listener != null) {
            listener.onLoadingFinish();
        }
    }

    private String loginUrl = "file:///android_asset/www/app-pack/login.html";



    private OnLoadingListener listener;

    public void setListener(OnLoadingListener listener) {
        this.listener = listener;
    }

    public interface OnLoadingListener {
        void onLoadingFinish();
    }
}
