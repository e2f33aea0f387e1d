/*
 * Posts a high-priority, auto-cancelling notification with a blue light and optional light,
 * vibration and sound. On Android 8.0 and later it first makes sure the single shared channel
 * exists, so all notifications from here go to that channel. The same notifyId replaces a
 * notification already shown under it.
 */
package com.elnora.ydh.agents.utils.simple;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏工具类
 */

public class NotificationUtils {

    private static final String CHANNEL_ID = "ydh";
    private static final String CHANNEL_NAME = "ydh";

    public static void notify(Context context, int icon, String title, String ticker,
                              String content, PendingIntent pendingIntent, int notifyId, boolean lights,
                              boolean vibrate, boolean sound) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the channel's importance decides how intrusive the
            // notification is, rather than the priority set below.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setTicker(ticker)
                .setLights(Color.BLUE, 5000, 500)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon);
        Notification notification = builder.build();

        // The flags are added after build() and ORed onto the lights default the builder already
        // set, so a false argument never removes the lights.
        if (lights) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        notificationManager.notify(notifyId, notification);

    }

}
