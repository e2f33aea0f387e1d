/*
 * Cordova fragment inside HybridMainActivity that loads the activity's URL and delegates its
 * title, colour and visibility lookups to that activity's intent-based getters. On a new intent it
 * repeats the instance-cookie step for index pages before reloading, while the first load in
 * onCreateView goes straight to loadUrl. Error reloads relaunch the activity with the same four
 * values, and the back key closes the page through finishPage so the registered plugin is
 * notified.
 */
package com.elnora.ydh.hybrid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.activity.HybridMainActivity;

/**
 * 自定义的Fragment，间接继承自CordovaFragment(该类继承自Fragment)
 */
public class HybridMainFragment extends BaseCordovaFragment  {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 将url的地址加载到appView中，appView是从基类继承下来的成员
        loadUrl(getUrl());
        return appView.getView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // HybridMainActivity has already called setIntent before forwarding, so getUrl returns the
        // new URL here.
        String mainUrl = getUrl();
        if (!TextUtils.isEmpty(mainUrl) && mainUrl.contains("app/index.html")) {
            CookieManager cookieManager = CookieManager.getInstance();
            String indexCookie = cookieManager.getCookie(mainUrl);
            Log.d(TAG, "loadUrl: indexCookie:" + indexCookie);
            // Same three cases as in CordovaMainFragment: empty cookies get the instance cookie
            // from the stored account, cookies already holding ydh_instance are left alone, and
            // any other cookie string gets it added.
            if (TextUtils.isEmpty(indexCookie) || indexCookie.contains("ydh_instance")) {
                if (TextUtils.isEmpty(indexCookie)) {
                    Log.d(TAG, "onCreateView: cookie  ============");
                    SharedPrefUtils instance = SharedPrefUtils.getInstance(getContext());
                    UserAccountVo account = instance.getObject("userAccountInfo", UserAccountVo.class);
                    if (account != null) {
                        String dbid = account.getDbid();
                        long expiresIn = account.getExpiresIn();
                        if (!TextUtils.isEmpty(dbid)) {
                            cookieManager.setCookie(".shop.example", "ydh_instance=" + dbid + "; Path=/; Max-Age=" + expiresIn + "; Domain=.shop.example");
                        }
                    }

                }
            } else {
                Log.d(TAG, "onCreateView: cooki  e----------");
                SharedPrefUtils instance = SharedPrefUtils.getInstance(getContext());
                UserAccountVo account = instance.getObject("userAccountInfo", UserAccountVo.class);
                if (account != null) {
                    String dbid = account.getDbid();
                    long expiresIn = account.getExpiresIn();
                    if (!TextUtils.isEmpty(dbid)) {
                        // The split parts are only logged; the cookie written below does not use
                        // them.
                        String[] split = indexCookie.split(";");
                        for (String s : split) {
                            Log.d(TAG, "onCreateView: cookie  --------s:" + s);
                        }
                        cookieManager.setCookie(".shop.example", "ydh_instance=" + dbid + "; Path=/; Max-Age=" + expiresIn + "; Domain=.shop.example");
                    }
                }
            }
        }
        loadUrl(mainUrl);
    }


    public String getUrl() {
        // Each of these getters casts the host, so they throw ClassCastException outside
        // HybridMainActivity.
        HybridMainActivity activity = (HybridMainActivity) getActivity();
        return activity.getUrl();
    }

    public String getBackTitle() {
        HybridMainActivity activity = (HybridMainActivity) getActivity();
        return activity.getBackTitle();
    }

    public String getColor() {
        HybridMainActivity activity = (HybridMainActivity) getActivity();
        return activity.getColor();
    }

    public boolean getVisible() {
        HybridMainActivity activity = (HybridMainActivity) getActivity();
        return activity.getVisible();
    }

    @Override
    protected void onErrorReload() {
        // Passing the current values relaunches the same page, and the CLEAR_TOP flag set in
        // startLoadUrlActivity closes anything above an existing instance.
        HybridMainActivity.startLoadUrlActivity(getActivity(), getUrl(), getBackTitle(), getColor(), getVisible());
    }

    @Override
    protected boolean onBackPress() {
        FragmentActivity activity = getActivity();
        // Returning true tells the web view the back key was handled; outside HybridMainActivity
        // the base method returns false and the key is left unconsumed.
        if (activity != null && activity instanceof HybridMainActivity) {
            HybridMainActivity hybridMainActivity = (HybridMainActivity) activity;
            hybridMainActivity.finishPage();
            return true;
        } else {
            return super.onBackPress();
        }
    }
}
