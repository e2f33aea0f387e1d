package org.apache.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CordovaFragmentTest {

    private static final String PAGE = "http://127.0.0.1:8090/app/index.html";

    /** A page screen as the app's fragments build it: MyCordovaWebViewImpl with both listeners. */
    public static class PageFragment extends CordovaFragment {
        final List<String> events = new ArrayList<>();

        @Override
        protected CordovaWebView makeWebView() {
            return new MyCordovaWebViewImpl(makeWebViewEngine(), null, () -> events.add("reload"),
                    new MyCordovaWebViewImpl.OnKeyDownListener() {
                        public void onPageStarted() { events.add("started"); }
                        public void onPageError() { events.add("error"); }
                        public void onPageFinishedLoading() { events.add("finished"); }
                        public boolean onKeyDown(KeyEvent event) {
                            events.add("key" + event.getAction());
                            return event.getAction() == KeyEvent.ACTION_UP;
                        }
                    });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            loadUrl(PAGE);
            return appView.getView();
        }
    }

    /** Asks for an activity and a permission the way plugins do, and keeps what comes back. */
    public static class ProbePlugin extends CordovaPlugin {
        final List<String> results = new ArrayList<>();

        @Override
        public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
            if ("pick".equals(action)) {
                cordova.startActivityForResult(this, new Intent("probe.PICK"), 7);
            } else {
                cordova.requestPermission(this, 3, Manifest.permission.CAMERA);
            }
            return true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            results.add("result " + requestCode + " " + resultCode + " " + intent.getStringExtra("v"));
        }

        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            results.add("permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
        }
    }

    private FragmentActivity activity;
    private PageFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void webViewReportsPageEventsKeepsCookieAndReloadsOnError() {
        WebView webView = (WebView) fragment.appView.getView();
        assertEquals(PAGE, webView.getUrl());
        assertTrue(fragment.appView.getPluginManager().shouldAllowRequest(PAGE));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        CookieManager.getInstance().setCookie(PAGE, "ydh_session=abc");

        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        assertEquals("ydh_session=abc", activity.getSharedPreferences("WebCookie", Context.MODE_PRIVATE)
                .getString("cookie", ""));

        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertTrue(webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("started", "finished", "started", "error", "reload", "key1"), fragment.events);
    }

    @Test
    public void activityAndPermissionResultsReachThePluginThroughTheFragment() throws Exception {
        ProbePlugin plugin = new ProbePlugin();
        PluginManager pluginManager = fragment.appView.getPluginManager();
        pluginManager.addService(new PluginEntry("Probe", plugin));

        pluginManager.exec("Probe", "pick", "cb1", "[]");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("v", "picked"));
        pluginManager.exec("Probe", "camera", "cb2", "[]");
        int permissionCode = shadow.getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(permissionCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList("result 7 -1 picked", "permission 3 android.permission.CAMERA 0"), plugin.results);
    }
}
