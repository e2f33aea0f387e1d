/*
 * Keeps a process-wide registry so native code can reach live Cordova plugins by name. Plugins add
 * themselves under a name, and each helper method looks that name up, checks the plugin's class
 * and forwards the call. When no plugin of the right class is registered, the helpers return null
 * or false. The map is static, so every caller of getInstance shares one table.
 */
package com.elnora.ydh.hybrid.observer;

import com.elnora.ydh.hybrid.plugins.BarcodePlugin;
import com.elnora.ydh.hybrid.plugins.TestPlugin;

import java.util.HashMap;

import org.apache.cordova.CordovaPlugin;

/**
 * 插件管理
 */
public class PluginObserver {
    private static final String TAG = "PluginObserver";

    private static final int CAPACITY = 8;
    private static final float LOAD_FACTOR = 0.75f;

    /**
     * Holds one entry per name; a later registration under the same name replaces the earlier
     * plugin, so only the most recent one receives forwarded calls.
     */
    private static HashMap<String, CordovaPlugin> mPlugins = new HashMap<>(CAPACITY, LOAD_FACTOR);

    public static PluginObserver getInstance() {
        return PluginHolder.instance;
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and the JVM's
     * class initialization guards its creation.
     */
    private static final class PluginHolder {
        private static final PluginObserver instance = new PluginObserver();
    }

    public void registerPluginListener(String name, CordovaPlugin listener) {
        // Null plugins are never stored, so a null lookup means nothing is registered under the
        // name.
        if (listener != null) {
            mPlugins.put(name, listener);
        }
    }

    /**
     * Compares by reference, so only the exact instance currently holding the name can remove it.
     */
    public void unregisterPluginListener(String name, CordovaPlugin listener) {
        // A newer plugin registered under the name keeps its registration.
        if (mPlugins.get(name) == listener) {
            mPlugins.remove(name);
        }
    }

    public void release() {
        // Drops every registration, including those of plugins still alive; such a plugin is
        // reachable again only after it registers anew, as BarcodePlugin does in onResume.
        mPlugins.clear();
    }

    //==========================BarcodePlugin=depart=========================
    public void updateBarcode(String name, String data) {
        CordovaPlugin plugin = mPlugins.get(name);
        // Does nothing when the name is unknown or maps to a plugin of another type.
        if (plugin != null && plugin instanceof TestPlugin) {
            ((TestPlugin) plugin).update(data);
        }
    }

    public String getTestData(String name) {
        CordovaPlugin plugin = mPlugins.get(name);
        if (plugin != null && plugin instanceof TestPlugin) {
            return ((TestPlugin) plugin).getOtherData();
        }
        return null;
    }

    /**
     * 通知插件已获得相机权限
     */
    public boolean onCameraPermissionGranted(String name) {
        CordovaPlugin plugin = mPlugins.get(name);
        if (plugin != null && plugin instanceof BarcodePlugin) {
            // Returns the plugin's own result, or false when no BarcodePlugin is registered under
            // the name.
            return ((BarcodePlugin) plugin).onPermissionGranted();
        }
        return false;
    }

    /**
     * 取消获取权限
     */
    public boolean goBack(String name) {
        CordovaPlugin plugin = mPlugins.get(name);
        if (plugin != null && plugin instanceof BarcodePlugin) {
            return ((BarcodePlugin) plugin).goBack();
        }
        return false;
    }
    //==========================BarcodePlugin=depart=========================

}
