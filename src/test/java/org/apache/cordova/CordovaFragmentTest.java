package org.apache.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The web view's page, error and key events are covered by the screens' tests (login, hybrid page). */
@RunWith(RobolectricTestRunner.class)
public class CordovaFragmentTest {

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

    @Test
    public void activityAndPermissionResultsReachThePluginThroughTheFragment() throws Exception {
        CordovaLoginActivity activity = Robolectric.buildActivity(CordovaLoginActivity.class).setup().get();
        CordovaFragment fragment = (CordovaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment);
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
