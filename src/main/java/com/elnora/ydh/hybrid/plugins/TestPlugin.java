/*
 * Registers with PluginObserver on initialize and unregisters on destroy; between them each
 * execute replaces the stored callback and argument, and update pushes to whichever callback came
 * last, doing nothing before the first execute.
 */
package com.elnora.ydh.hybrid.plugins;

import com.elnora.ydh.hybrid.observer.PluginObserver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Lets native code talk to a page through PluginObserver: the page's call keeps its callback and
 * leaves its first argument as the other data; update(data) sends data to that callback.
 */
public class TestPlugin extends CordovaPlugin {

    private CallbackContext mCallback;
    private String mOtherData;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        PluginObserver.getInstance().registerPluginListener(TestPlugin.class.getSimpleName(), this);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        mCallback = callbackContext;
        // A missing first argument leaves mOtherData null.
        mOtherData = args.optString(0, null);
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        // NO_RESULT tells the page nothing yet, while keeping the callback open lets later update
        // calls reach it.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        return true;
    }

    public void update(String data) {
        if (mCallback != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, data);
            // Kept again so each later update can reuse the same callback.
            result.setKeepCallback(true);
            mCallback.sendPluginResult(result);
        }
    }

    public String getOtherData() {
        return mOtherData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same key as initialize, so the observer stops handing out this instance.
        PluginObserver.getInstance().unregisterPluginListener(TestPlugin.class.getSimpleName(), this);
    }
}
