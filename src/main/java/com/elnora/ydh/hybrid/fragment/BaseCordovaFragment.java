/*
 * Fragment counterpart of the Cordova activity base: it builds the web view with listeners that
 * route page-load, page-error, reload and back-key signals into overridable hooks, and registers
 * with the event bus once its view exists. onPageFinished fires when loading ends, when a page
 * errors and just before an error reload, so subclasses can use it to close a loading indicator in
 * all three cases. onBackPress decides whether the web view's back key is consumed. Bus
 * registration is opt-in through isWithEventBus and is undone in onDestroy before the superclass
 * runs.
 */
package com.elnora.ydh.hybrid.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.event.IEvent;
import com.elnora.ydh.agents.utils.simple.AndroidUtils;
import com.elnora.ydh.agents.utils.simple.LogUtils;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.MyCordovaWebViewImpl;

public class BaseCordovaFragment extends CordovaFragment {

    /**
     * The default hooks do nothing, and onBackPress returns false, which leaves the back key
     * unconsumed.
     */
    protected void onErrorReload() {
    }

    protected boolean onBackPress() {
        return false;
    }

    protected void onPageFinished() {

    }

    //----------------------------日志-----------------------
    protected void d(String msg) {
        LogUtils.d(msg);
    }

    //===================================自定义WEBVIEW========================================
    /**
     * 重新构造一个WebView，这里同时重写了出错重新加载的过程
     */
    @Override
    protected CordovaWebView makeWebView() {
        return new MyCordovaWebViewImpl(makeWebViewEngine(), null, new MyCordovaWebViewImpl.OnReloadListener() {
            @Override
            public void onReload() {
                // Loading is reported as finished before the reload, so a waiting indicator closes
                // even though the page never finished normally.
                onPageFinished();
                onErrorReload();
            }
        }, new MyCordovaWebViewImpl.OnKeyDownListener() {

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageError() {
                onPageFinished();
            }

            @Override
            public void onPageFinishedLoading() {
                onPageFinished();
            }

            @Override
            public boolean onKeyDown(KeyEvent event) {
                boolean isTouchBack = false;
                // Only the key-up event is checked, so one back press calls onBackPress once
                // rather than on both down and up; every other key, and the down event, returns
                // false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    isTouchBack = (event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                    Log.d(TAG, "onKeyDown: isBack:" + isTouchBack);
                    if (isTouchBack) {
                        return onBackPress();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering in onViewCreated rather than onCreate means a fragment whose view is never
        // created never registers; unregistration in onDestroy is gated by the same isWithEventBus
        // check.
        registerToEventBus();
    }


    /**
     * 注册到事件总线
     */
    protected void registerToEventBus() {
        if (isWithEventBus()) {
            d(AndroidUtils.getClassSimpleName(this) + "将 {} 注册到事件总线");
            BusFactory.getEventBus().register(this);
        }
    }

    /******************* 关闭页面********************/
    @Override
    public void onDestroy() {
        onDestroyAction();
        super.onDestroy();
    }

    protected void onDestroyAction() {
        unregisterToEventBus();
    }

    /**
     * 事件总线发布事件
     */
    protected void postEvent(IEvent event) {
        d(AndroidUtils.getClassSimpleName(this) + "发布事件 {}");
        BusFactory.getEventBus().post(event);
    }

    /**
     * 取消注册到事件总线
     */
    protected void unregisterToEventBus() {
        if (isWithEventBus()) {
            d(AndroidUtils.getClassSimpleName(this) + "将 {} 从事件总线移除");
            BusFactory.getEventBus().unregister(this);
        }
    }

    /**
     * 是否是使用事件总线
     */
    protected boolean isWithEventBus() {
        return false;
    }
}
