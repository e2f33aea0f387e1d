/*
 * Cordova activity base that swaps in a web view whose error-reload path calls the overridable
 * onErrorReload hook, and ties event-bus registration to the activity lifecycle. Subclasses opt in
 * by overriding isWithEventBus. Registration happens after super.onCreate and removal happens
 * before super.onDestroy, so a subscriber is on the bus only between those two points. postEvent
 * sends to the same bus whether or not this activity is registered.
 */
package com.elnora.ydh.hybrid.activity;

import android.os.Bundle;

import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.event.IEvent;
import com.elnora.ydh.agents.utils.simple.AndroidUtils;
import com.elnora.ydh.agents.utils.simple.LogUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.MyCordovaWebViewImpl;

public class BaseCordovaActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerToEventBus();
    }

    //----------------------------日志-----------------------
    protected void d(String msg) {
        LogUtils.d(msg);
    }

    /**
     * 重新构造一个WebView，这里同时重写了出错重新加载的过程
     */
    @Override
    protected CordovaWebView makeWebView() {
        // The null second argument and the listener go straight to MyCordovaWebViewImpl; the
        // listener forwards each reload request to onErrorReload, which does nothing unless a
        // subclass overrides it.
        return new MyCordovaWebViewImpl(makeWebViewEngine(), null, new MyCordovaWebViewImpl.OnReloadListener() {
            @Override
            public void onReload() {
                onErrorReload();
            }
        });
    }

    protected void onErrorReload() {
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Unregistering runs before super.onDestroy, so the bus stops delivering to this activity
        // before Cordova tears it down.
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
        // Returning false makes both register and unregister skip the bus; both consult this one
        // method, so an override that returns a constant keeps the two calls paired.
        return false;
    }
}
