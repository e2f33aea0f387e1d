/*
 * Follows a push from install to tap. With an account logged in and its main URL stored, the main
 * screen starts the push service, and the client id it yields is delivered to GetuiIntentService
 * and stored on UserDataManager. A payload sent to the same service must then post one
 * notification whose title and text come from the payload. Its tap intent, delivered to the
 * running main screen, must move the web view to the page the payload names.
 */
package com.elnora.ydh.agents.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.elnora.ydh.agents.PageCalls;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.igexin.sdk.GTIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.elnora.ydh.agents.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest {
    private static final String MAIN = "http://127.0.0.1:8090/app/index.html";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Drops singletons still holding an earlier test's context before this test's application
        // is used.
        PageCalls.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storesTheClientIdAndAMessageNotifiesWithATapOpeningTheJump() throws Exception {
        PageCalls.storeAccount(app, "agent", true);
        SharedPrefUtils.getInstance(app).putString("appMainUrl", MAIN);
        ActivityController<CordovaMainActivity> main = Robolectric.buildActivity(CordovaMainActivity.class,
                new Intent().putExtra(CordovaMainActivity.APP_URL, MAIN)).setup();
        // The main screen starts the push service, which hands this install's client id to the intent service.
        Robolectric.buildService(GetuiInitPushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent clientId = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GetuiIntentService.class, clientId).create().startCommand(0, 1);
        String id = clientId.getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        // The stored id is polled with await, since storing it may finish after startCommand
        // returns.
        assertTrue(await(() -> id.equals(UserDataManager.getInstance(app).getPushClientId())));

        Intent message = new Intent(app, GetuiIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD,
                "{\"jtype\":\"order\",\"jid\":\"7\",\"title\":\"新订单\",\"content\":\"订单DH1待审核\"}");
        // A second start id, as a later delivery to the running service would have.
        Robolectric.buildService(GetuiIntentService.class, message).create().startCommand(0, 2);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(await(() -> notifications.size() == 1));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("新订单", shadowOf(notification).getContentTitle().toString());
        assertEquals("订单DH1待审核", shadowOf(notification).getContentText().toString());

        // The notification's PendingIntent keeps the intent it wraps, and the shadow hands it
        // back.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CordovaMainActivity.class.getName(), tap.getComponent().getClassName());
        main.newIntent(tap);
        WebView page = (WebView) main.get().getWebViewFragment().getWebView();
        // The payload's jtype order and jid 7 become fragment parameters, joined with page=Home
        // and source=pushMsg, and the fragment is appended to the main URL after #!.
        assertEquals(MAIN + "#!page=Home&source=pushMsg&jtype=order&jid=7", page.getUrl());
    }
}
