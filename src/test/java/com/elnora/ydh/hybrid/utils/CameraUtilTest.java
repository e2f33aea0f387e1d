package com.elnora.ydh.hybrid.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elnora.ydh.agents.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.clearFileProviderRoots();
    }

    @Test
    public void captureGoesToTheYdhFolderThroughTheFileProviderAndWithoutStorageDoesNotStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        CameraUtil.getInstance().dispatchCaptureIntent(activity, 101);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(101, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.elnora.ydh.agents.fileProvider", output.getAuthority());
        assertEquals(output, CameraUtil.getInstance().getCurrentPhotoUri());
        String path = CameraUtil.getInstance().getCurrentPhotoPath();
        assertTrue(path, path.contains("/ydh/") && path.endsWith(".jpeg"));
        assertTrue(output.getPath(), output.getPath().endsWith(path.substring(path.lastIndexOf('/'))));

        // storage unmounted, and so no external cache: no capture starts, and nothing throws
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity noStorage = Robolectric.buildActivity(NoExternalCache.class).setup().get();
        CameraUtil.getInstance().dispatchCaptureIntent(noStorage, 101);
        assertNull(shadowOf(noStorage).getNextStartedActivityForResult());
    }

    public static class NoExternalCache extends Activity {
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    public void withoutACameraAppNothingStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CameraUtil.getInstance().dispatchCaptureIntent(activity, 101);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
