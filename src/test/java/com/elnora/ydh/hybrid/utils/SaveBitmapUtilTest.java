package com.elnora.ydh.hybrid.utils;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.http.HttpConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveBitmapUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private BackendServer backend;
    private File backendDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.clearInstances(SaveBitmapUtil.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backendDir = folder.newFolder("backend");
        backend = TestSupport.startBackend(backendDir);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void awaitToast(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.shownToastCount() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadGoesToDcimIsScannedAndToastedAndAFailureIsToasted() throws Exception {
        byte[] photo = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(new File(backendDir, "files/photo.jpg").toPath(), photo);

        SaveBitmapUtil.getInstance(app).saveImageFile(HttpConstants.getBaseUrl() + "file/download/photo.jpg", "saved.jpg");
        awaitToast(1);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "saved.jpg");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        assertEquals(Collections.singleton(saved.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals("图片保存到:" + saved.getParent() + "文件夹", ShadowToast.getTextOfLatestToast());

        SaveBitmapUtil.getInstance(app).saveImageFile(HttpConstants.getBaseUrl() + "file/download/missing.jpg", "missing.jpg");
        awaitToast(2);

        assertEquals("保存失败,请确保手机存储权限打开", ShadowToast.getTextOfLatestToast());
    }
}
