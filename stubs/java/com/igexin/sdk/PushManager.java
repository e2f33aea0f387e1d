/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which is not served: it starts the
 * app's push service (a PushService) on initialize and keeps whether push is turned on, per app, in preferences.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    /**
     * Remembers the service that receives the push messages and the client id.
     */
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    public Class<?> getPushIntentService() {
        return intentServiceClass;
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("pushOn", false);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("pushOn", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("pushOn", false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
