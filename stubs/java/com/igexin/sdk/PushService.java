/*
 * Stand-in for the Getui push SDK's push service, which is not served: started by
 * PushManager.initialize, it stands for the push channel. It gives this install a client id (kept in
 * the stand-in's preferences) and hands it to the service registered with
 * PushManager.registerPushIntentService. No server pushes to it: messages reach that service as
 * intents carrying GTIntentService.EXTRA_PAYLOAD.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<?> intentService = PushManager.getInstance().getPushIntentService();
        if (intentService != null) {
            startService(new Intent(this, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientId()));
        }
        return START_STICKY;
    }

    private String getClientId() {
        SharedPreferences prefs = getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientId", clientId).apply();
        }
        return clientId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
