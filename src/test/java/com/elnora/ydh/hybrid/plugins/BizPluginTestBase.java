package com.elnora.ydh.hybrid.plugins;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.hybrid.utils.BluetoothPrintUtil;
import com.elnora.ydh.hybrid.utils.SaveBitmapUtil;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a page sees it: BizPlugin actions run through its web view's PluginManager,
 * with the bridge mode set as cordova.js sets it, and the page's results read from the queue.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BizPluginTestBase {

    protected static final String PAGE = "http://127.0.0.1:8090/app/index.html";

    protected CordovaMainActivity activity;
    protected CordovaWebView appView;
    private NativeToJsMessageQueue queue;
    /** What each callback received: "ok message" or "error message". */
    private final Map<String, String> results = new HashMap<>();
    private int nextCallback;

    @Before
    public void startMainScreen() throws Exception {
        // Clearing these first means the screen built below gets fresh instances, not ones left
        // over from an earlier test.
        TestSupport.clearInstances(UserDataManager.class, SaveBitmapUtil.class, BluetoothPrintUtil.class);
        TestSupport.clearFileProviderRoots();
        activity = Robolectric.buildActivity(CordovaMainActivity.class,
                new Intent().putExtra(CordovaMainActivity.APP_URL, PAGE)).setup().get();
        // Both fields are private and read by reflection, so renaming either one in Cordova breaks
        // every subclass at setup.
        appView = (CordovaWebView) field(CordovaFragment.class, "appView").get(activity.getWebViewFragment());
        queue = (NativeToJsMessageQueue) field(SystemWebViewEngine.class, "nativeToJsMessageQueue").get(appView.getEngine());
        startBridge();
    }

    /** What cordova.js does when a page starts. */
    protected void startBridge() {
        // Cordova's queue drops results while no bridge mode is set, so without this call peek
        // would never see an answer.
        queue.setBridgeMode(0);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** An app that takes the intent. */
    protected void installApp(Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Calls the action as cordova.exec(ok, fail, "BizPlugin", action, [arg]) does; answers the callback id. */
    protected String exec(String action, String arg) {
        // The counter belongs to this test instance, so ids run BizPlugin1, BizPlugin2, … and
        // never clash in results.
        String callbackId = "BizPlugin" + (++nextCallback);
        // arg must be a JSON value or empty. For example, "{\"a\":1}" is sent as [{"a":1}], and ""
        // is sent as [].
        appView.getPluginManager().exec("BizPlugin", action, callbackId, "[" + arg + "]");
        return callbackId;
    }

    /** The result the page got for the callback so far, or null. */
    protected String peek(String callbackId) {
        // Results posted to the main thread reach the queue only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // popAndEncode answers null once the queue is empty. Each message is "<length> <body>", so
        // "10 S01 cb sOK" records cb as "ok OK".
        for (String packed; (packed = queue.popAndEncode(false)) != null; ) {
            // A '*' ends a batch that left messages behind. The outer loop then pops again.
            for (int at = 0; at < packed.length() && packed.charAt(at) != '*'; ) {
                int space = packed.indexOf(' ', at);
                int end = space + 1 + Integer.parseInt(packed.substring(at, space));
                // The limit of 3 keeps any spaces inside the payload in one piece.
                String[] message = packed.substring(space + 1, end).split(" ", 3);
                // Only string payloads carry the 's' prefix. JSON payloads come through as sent.
                String payload = message[2].startsWith("s") ? message[2].substring(1) : message[2];
                // Results stay here across calls, so a result popped by an earlier peek is still
                // found. A later result for the same id replaces the earlier one.
                results.put(message[1], (message[0].charAt(0) == 'S' ? "ok " : "error ") + payload);
                at = end;
            }
        }
        return results.get(callbackId);
    }

    /** Waits up to 10 s, running the main looper, for work done off the main thread. */
    protected void waitFor(String what, Callable<Boolean> done) throws Exception {
        // This is wall-clock time. The assertion fails with the message what once 10 s have
        // passed.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives threads off the main thread time to post their results.
            Thread.sleep(20);
        }
    }

    protected String await(String callbackId) throws Exception {
        waitFor(callbackId, () -> peek(callbackId) != null);
        // This second peek finds the result already stored in results.
        return peek(callbackId);
    }

    /** Runs an action that answers at once and returns what the page got. */
    protected String run(String action, String arg) {
        // This gives null for an action that answers later.
        return peek(exec(action, arg));
    }
}
