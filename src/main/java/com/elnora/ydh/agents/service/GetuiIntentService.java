/*
 * Receives the push SDK's callbacks: the client id is stored through UserDataManager, and each
 * message payload is parsed into a CordovaPushVo and posted as a notification whose tap opens
 * CordovaMainActivity at the saved main URL with that object attached.
 */
package com.elnora.ydh.agents.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.push.CordovaPushVo;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.JsonUtils;
import com.elnora.ydh.agents.utils.simple.NotificationUtils;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.igexin.sdk.GTIntentService;

/**
 * 个推消息：保存cid；消息(CordovaPushVo的字段加title、content)显示为通知，点击打开主页面并跳转
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        UserDataManager.getInstance(context).setPushClientId(clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, String payload) {
        CordovaPushVo cordovaPushVo = JsonUtils.object(payload, CordovaPushVo.class);
        // A payload that JsonUtils cannot turn into a CordovaPushVo is dropped without any
        // notification.
        if (cordovaPushVo == null) {
            return;
        }
        String title = JsonUtils.getValue(payload, "title");
        String content = JsonUtils.getValue(payload, "content");
        // The current time cut to an int is both the notification id and the PendingIntent request
        // code, so messages in different milliseconds keep separate notifications and intents.
        int notifyId = (int) System.currentTimeMillis();

        Intent intent = new Intent(context, CordovaMainActivity.class);
        intent.putExtra(CordovaMainActivity.APP_URL, SharedPrefUtils.getInstance(context).getString("appMainUrl"));
        intent.putExtra(CordovaMainActivity.CORDOVA_PUSHVO, cordovaPushVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils.notify(context, R.drawable.ic_launcher, title, title, content, pendingIntent,
                notifyId, true, true, true);
    }
}
