/*
 * Runs the barcode scanner screen under simulated cameras, feeding fake preview frames and
 * checking what reaches the activity's barcode listener. startScanner opens the screen through
 * BarcodeScannerActivity.start and registers a listener that appends every reported code to a
 * shared list. createSurface fires the surface callbacks by hand, and the camera is opened only
 * then. Further tests cover manual entry, which hides the scanner and drops decoded frames, and
 * the dialog shown when no camera can be opened; tearDown shuts the activity down and clears the
 * fake camera list.
 */
package com.elnora.ydh.agents.ui.activity.scanner;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.dialog.CenterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.elnora.ydh.agents.TestSupport.await;
import static com.elnora.ydh.agents.CameraFrames.frame;
import static com.elnora.ydh.agents.CameraFrames.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /**
     * Controller of the scanner activity, kept so tests can pause and resume it and tearDown can
     * destroy it.
     */
    private ActivityController<BarcodeScannerActivity> controller;
    private BarcodeScannerFragment fragment;
    /**
     * Every code passed to the listener, in the order reported.
     */
    private final List<String> codes = new ArrayList<>();

    /** Opens the screen as the program does, through BarcodeScannerActivity.start. */
    private void startScanner(boolean hasCamera) {
        if (hasCamera) {
            // Without a registered camera info the fake camera cannot be opened, which
            // cameraFailureOffersManualEntry depends on.
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeScannerActivity.start(host);
        // Builds the scanner from the intent the host actually started, so the extras set by start
        // are the ones used.
        controller = Robolectric.buildActivity(BarcodeScannerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        controller.get().setOnBarcodeUpdateListener(codes::add);
        // The fragment is looked up by the tag equal to its class name.
        fragment = (BarcodeScannerFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(BarcodeScannerFragment.class.getName());
    }

    private void createSurface() {
        // Robolectric never creates the surface by itself, so its registered callbacks are called
        // directly.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) fragment.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Iterates over a copy so a callback that changes the holder's callback list does not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private Camera camera() {
        // Reads the camera manager's private "camera" field by reflection; a fresh object appears
        // after each reopen.
        return ReflectionHelpers.getField(fragment.getCameraManager(), "camera");
    }

    private void click(int id) {
        fragment.findViewById(id).performClick();
    }

    private boolean showing(int id) {
        return fragment.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Fake camera infos are static, so they are cleared for the next test.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void scannedFrameReachesTheListenerAndPauseOrHideClosesTheCamera() throws Exception {
        startScanner(true);
        // The camera stays closed until the preview surface exists.
        assertFalse(fragment.getCameraManager().isOpen());
        createSurface();
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());

        byte[] barcode = frame("6901234567892");
        show(camera, frame(null)); // nothing in it: the next frame is asked for
        // Decoding is asynchronous, so await keeps feeding the barcode frame until exactly one
        // code has arrived.
        assertTrue(await(() -> { show(camera, barcode); return codes.size() == 1; }));
        assertEquals("6901234567892", codes.get(0));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // no frame is decoded until the preview restarts, 1.5 s after the result
        show(camera, barcode);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(1, codes.size());
        // Another 100 ms reaches 1.5 s after the result, the preview restarts, and the next frame
        // is decoded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(await(() -> { show(camera, barcode); return codes.size() == 2; }));

        // Pausing releases the camera and resuming opens a new one, which hiding the fragment
        // releases in turn.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(fragment.getCameraManager().isOpen());
        controller.resume();
        Camera reopened = camera();
        assertFalse(shadowOf(reopened).isReleased());
        fragment.getFragmentManager().beginTransaction().hide(fragment).commitNow();
        assertTrue(shadowOf(reopened).isReleased());
    }

    @Test
    public void manualEntryReportsOnlyTypedText() throws Exception {
        startScanner(true);
        createSurface();
        click(R.id.ivWrite);
        assertTrue(showing(R.id.editContainer));
        assertFalse(showing(R.id.scannerContainer));
        // the camera still runs, but what it reads while the entry shows is dropped
        Camera camera = camera();
        byte[] barcode = frame("6901234567892");
        show(camera, barcode);
        // Waits until the decode result has queued a restart_preview message, which shows the
        // frame was processed and still not reported.
        assertTrue(await(() -> fragment.getHandler().hasMessages(R.id.restart_preview)));
        assertTrue(codes.isEmpty());

        EditText entry = (EditText) fragment.findViewById(R.id.etBarcode);
        // A blank entry only brings up the tips toast; the entry with spaces around it is reported
        // trimmed as "A-1024".
        entry.setText("   ");
        click(R.id.btnOK);
        assertEquals(fragment.getString(R.string.tips_barcode), ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());
        entry.setText(" A-1024 ");
        click(R.id.btnOK);
        assertEquals("A-1024", codes.get(0));

        // The camera icon switches back from manual entry to the scanner view.
        click(R.id.ivCamera);
        assertFalse(showing(R.id.editContainer));
        assertTrue(showing(R.id.scannerContainer));
    }

    @Test
    public void cameraFailureOffersManualEntry() {
        // With no camera info the open fails when the surface appears, and a CenterDialog shows
        // the framework error message containing the app name.
        startScanner(false);
        createSurface();
        CenterDialog dialog = (CenterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Context context = controller.get();
        assertEquals(context.getString(R.string.msg_camera_framework_bug, context.getString(R.string.brand_app_name)),
                ((TextView) dialog.findViewById(R.id.msgView)).getText().toString());
        // OK closes the dialog and falls back to manual entry; the fragment's handler remains null
        // because no scanning was started.
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(showing(R.id.editContainer));
        assertFalse(showing(R.id.scannerContainer));
        assertNull(fragment.getHandler());
    }
}
