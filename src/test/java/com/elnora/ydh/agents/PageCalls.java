package com.elnora.ydh.agents;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.observer.PluginObserver;
import com.elnora.ydh.hybrid.utils.SaveBitmapUtil;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Calls plugins as a screen's page does (what cordova.js does), and the account state a page leaves. */
public final class PageCalls {
    private PageCalls() {
    }

    /** Singletons keep the first test's context; the plugin registry outlives its web views. */
    public static void resetSingletons() throws Exception {
        // Dropped so the next getInstance binds to the current application.
        TestSupport.clearInstances(UserDataManager.class, SaveBitmapUtil.class);
        PluginObserver.getInstance().release();
    }

    /** The stored account as login leaves it, logged in (in main) or not. */
    public static UserAccountVo storeAccount(Application app, String accountType, boolean inMain) {
        UserAccountVo vo = new UserAccountVo("alice", 7200L, "token-1", accountType, System.currentTimeMillis(), "9", false);
        vo.setInMain(inMain);
        vo.setGroupAccount("group-1");
        vo.setPushClientId("cid-0");
        // Stored under "userAccountInfo", the same key account() and TestSupport.signIn use.
        SharedPrefUtils.getInstance(app).putObject("userAccountInfo", vo);
        return vo;
    }

    public static UserAccountVo account(Application app) {
        return SharedPrefUtils.getInstance(app).getObject("userAccountInfo", UserAccountVo.class);
    }

    /** The first web view under root. */
    public static SystemWebView webView(View root) {
        // Depth first, earlier children first. Answers null when no SystemWebView is under root.
        if (root instanceof SystemWebView) {
            return (SystemWebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            SystemWebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** cordova.exec(service, action, args) with callback id callbackId; answers what the page then receives. */
    public static String exec(SystemWebView webView, String service, String action, String callbackId, String args) throws Exception {
        CordovaWebView appView = webView.getCordovaWebView();
        // The bridge is turned on before exec, so the plugin's result is kept for received().
        queue(webView);
        appView.getPluginManager().exec(service, action, callbackId, args);
        return received(webView);
    }

    /**
     * The results the page has received since the last look, as Cordova encodes them:
     * "S11 cb1 {...}" is OK and keeps the callback, "F09 cb1 smessage" an error.
     */
    public static String received(SystemWebView webView) throws Exception {
        // Plugin results posted to the main thread are queued only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // popAndEncode takes every queued message and empties the queue, so each look sees only
        // new results. Nothing queued comes back as null, answered as "".
        String messages = queue(webView).popAndEncode(false);
        return messages == null ? "" : messages;
    }

    /** With no JS there is no bridge: turn it on as cordova.js does at start. */
    private static NativeToJsMessageQueue queue(SystemWebView webView) throws Exception {
        Field field = SystemWebViewEngine.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field.get(webView.getCordovaWebView().getEngine());
        if (!queue.isBridgeEnabled()) {
            // Set only when the bridge is off, so a mode already chosen is kept.
            queue.setBridgeMode(0);
        }
        return queue;
    }



    /** The next activity the app was asked to start. */
    public static Intent nextStarted(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }
}
