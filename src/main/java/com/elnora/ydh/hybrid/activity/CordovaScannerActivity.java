/*
 * Hosts a barcode scanner fragment for a Cordova plugin call and reports the scanned text back
 * through the plugin's CallbackContext. start stores that context in a static field before
 * launching for a result, so onHandleResult, which the fragment calls through IAction, answers the
 * most recent caller. The activity also listens on the event bus to repaint its status bar and
 * action bar when a colour change is announced.
 */
package com.elnora.ydh.hybrid.activity;

import android.app.Activity;
import android.content.Intent;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.ui.activity.BaseTitleMainActivity;
import com.elnora.ydh.hybrid.fragment.CordovaScannerFragment;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaScannerActivity extends BaseTitleMainActivity implements
        CordovaScannerFragment.IAction {

    /**
     * Shared by every instance, and each start call replaces it, so only the latest plugin request
     * gets an answer.
     */
    public static CallbackContext callback;
    public static final String CODE = "code";

    public static void start(Activity activity, CallbackContext callback, int requestCode) {
        CordovaScannerActivity.callback = callback;
        Intent intent = new Intent();
        intent.setClass(activity, CordovaScannerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onHandleResult(CordovaScannerFragment fragment, String barCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The result is sent as an object with one "text" key holding the raw barcode string.
            jsonObject.put("text",barCode);
            callback.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.error("扫码异常");
        }
        // The activity closes whether the callback received success or error.
        finish();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_cordova_scanner;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent updateStatusBarColorEvent) {
        try {
            initStatusBarColor();
            initActionBarBackground();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
