/*
 * Follows a scan from start to finish. A collecting callback is passed to the static start method,
 * and the started intent is replayed into a real scanner activity. Camera frames are then pushed
 * through the scanner view's preview. A frame with no code must leave the callback silent. The
 * first frame that carries a code must send exactly one OK result whose JSON text is the code,
 * finish the activity, and return RESULT_OK with the code in the result intent.
 */
package com.elnora.ydh.hybrid.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnora.ydh.agents.ui.view.ZXingScannerView;
import com.elnora.ydh.hybrid.plugins.BizPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.elnora.ydh.agents.CameraFrames.frame;
import static com.elnora.ydh.agents.CameraFrames.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CordovaScannerActivityTest {

    @After
    public void tearDown() {
        // The callback is a static field of the activity, so it is cleared after each test to keep
        // one test's callback from getting another's results.
        CordovaScannerActivity.callback = null;
    }

    @Test
    public void decodedFrameAnswersThePageAndFinishesWithTheCode() throws Exception {
        final List<PluginResult> results = new ArrayList<>();
        // Every result goes into the list instead of a web page, so the test can count the results
        // and read them.
        CallbackContext callback = new CallbackContext("Scan1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaScannerActivity.start(page, callback, BizPlugin.SCAN_QR_CODE);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BizPlugin.SCAN_QR_CODE, started.requestCode);
        CordovaScannerActivity scanner = Robolectric.buildActivity(CordovaScannerActivity.class, started.intent).setup().get();

        ZXingScannerView scannerView = (ZXingScannerView) scanner.getSupportFragmentManager()
                .findFragmentById(com.elnora.ydh.agents.R.id.scannerFragment).getView();
        SurfaceView surfaceView = (SurfaceView) ((android.view.ViewGroup) scannerView
                .findViewById(me.dm7.barcodescanner.core.R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Each registered surface callback is called by hand so the scanner view starts its
        // preview. Looping over a copy keeps the loop independent of callbacks that are added or
        // removed while it runs.
        for (SurfaceHolder.Callback surfaceCallback : new ArrayList<>(holder.getCallbacks())) {
            surfaceCallback.surfaceCreated(holder);
        }
        // The camera the view opened is read from its private field, so frames can be fed to that
        // same instance.
        Camera camera = ReflectionHelpers.getField(scannerView, "mCamera");
        show(camera, frame(null));
        assertTrue(results.isEmpty());
        show(camera, frame("YDH20240517"));

        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("YDH20240517", new JSONObject(results.get(0).getMessage()).getString("text"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent data = shadowOf(scanner).getResultIntent();
        assertEquals("YDH20240517", data.getStringExtra(CordovaScannerActivity.CODE));
    }
}
