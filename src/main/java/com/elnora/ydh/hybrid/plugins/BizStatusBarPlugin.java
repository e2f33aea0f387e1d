/*
 * Lets the page set the app bar's background color and text shade. It stores the given values in
 * shared preferences and posts UpdateStatusBarColorEvent so subscribers can react. Only the
 * "setAttributes" action is handled.
 */
package com.elnora.ydh.hybrid.plugins;

import android.content.Context;

import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 状态栏
 */
public class BizStatusBarPlugin extends CordovaPlugin {
    /**
     * The application context is kept instead of the activity, so the plugin does not hold on to
     * the activity.
     */
    private Context context;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = this.cordova.getActivity().getApplicationContext();//全局context
    }

    @Override
    public boolean execute(String action, JSONArray data,
                           CallbackContext callbackContext) throws JSONException {
        boolean success = false;
        if ("setAttributes".equals(action)) {//设置背景色
            success = executeSetAttributes(data, callbackContext);
        } else {
            // Any other action gets an error reply and returns false.
            callbackContext.error("发生异常，请检查API使用是否正确");
        }
        return success;
    }

    //自定义通知栏状态
    private boolean executeSetAttributes(JSONArray data, CallbackContext callbackContext) {
        boolean success = false;
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(data);
            // The first argument must be a JSON object; if it is missing or of another type, an
            // exception leads to the error reply. Absent keys leave the stored value unchanged,
            // e.g. {"backgroundColor":"#FFFFFF"} stores only the color, and an empty object still
            // posts the event.
            boolean hasBackgroundColor = cordovaArgs.getJSONObject(0).has("backgroundColor");
            boolean hasDeepTextColor = cordovaArgs.getJSONObject(0).has("isDeepTextColor");
            if (hasBackgroundColor) {
                String bgColor = cordovaArgs.getJSONObject(0).getString("backgroundColor");
                SharedPrefUtils.getInstance(context).putString("bg_app_bar", bgColor);
            }

            if (hasDeepTextColor) {
                // A value that getBoolean cannot convert throws here, after any background color
                // has already been stored.
                boolean isDeepTextColor = cordovaArgs.getJSONObject(0).getBoolean("isDeepTextColor");
                SharedPrefUtils.getInstance(context).putBoolean("app_bar_text_color", isDeepTextColor);
            }
            // Posted after both writes, so subscribers handling the event can read the new values
            // from preferences.
            UpdateStatusBarColorEvent event = new UpdateStatusBarColorEvent();
            BusFactory.getEventBus().post(event);
            callbackContext.success();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("设置通知栏背景色异常");
        }
        return success;
    }
}
