package com.elnora.ydh.agents.http;

import android.os.Looper;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.data.bean.JiaXingUserSo;
import com.elnora.ydh.agents.data.bean.PrintModelItemData;
import com.elnora.ydh.agents.data.bean.PrintModelItemVo;
import com.elnora.ydh.agents.data.bean.base.MResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer backend;
    /** Each callback as "name:requestCode". */
    private final List<String> calls = new ArrayList<>();
    private MResponse response;
    private File file;

    /**
     * The same listener serves both get and downLoadFile, and it ignores onLoading progress.
     */
    private final HttpUtil.NetDownLoadFileListener listener = new HttpUtil.NetDownLoadFileListener() {
        @Override
        public void onSuccess(MResponse r, int what) {
            response = r;
            calls.add("success:" + what);
        }

        @Override
        public void onFailed(int what) {
            calls.add("failed:" + what);
        }

        @Override
        public void onLoading(long current, boolean isDownloading, int requestCode) {
        }

        @Override
        public void onSuccess(File f, int requestCode) {
            file = f;
            calls.add("file:" + requestCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend(folder.newFolder("backend"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Gives up silently after ten seconds, leaving any shortfall for the assertion that follows to
     * report.
     */
    private void awaitCalls(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void printTemplateListArrivesAsPrintModelItemData() throws Exception {
        HttpUtil.getInstance().get(HttpConstants.getPrintModeList("1", "1"), null, 1, PrintModelItemData.class, listener);
        awaitCalls(1);
        assertEquals(Arrays.asList("success:1"), calls);
        // The class passed to get decides the response type, so this cast matches
        // PrintModelItemData.
        List<PrintModelItemVo> items = ((PrintModelItemData) response).data;
        assertEquals(2, items.size());
        assertEquals(Long.valueOf(1), items.get(0).getId());
        assertEquals("简洁销售单", items.get(1).getName());
    }

    @Test
    public void unreachableAndRefusedRequestsReachOnFailedWithTheirCode() throws Exception {
        // Port 1 on the loopback address is used so the request cannot succeed, and request code 7
        // must still come back through onFailed.
        HttpUtil.getInstance().get("http://127.0.0.1:1/print/template/list", null, 7, PrintModelItemData.class, listener);
        awaitCalls(1);
        // An unknown token must also end in onFailed, with code 5. Awaiting each call before
        // starting the next keeps the order in calls fixed.
        HttpUtil.getInstance().get(HttpConstants.getJiaXinUserUrl("unknown-token"), null, 5, JiaXingUserSo.class, listener);
        awaitCalls(2);
        assertEquals(Arrays.asList("failed:7", "failed:5"), calls);
    }

    @Test
    public void downLoadFileWritesTheFileAndReportsSuccess() throws Exception {
        File target = new File(folder.getRoot(), "app.apk");
        // The request code 417 must come back unchanged in onSuccess(File, int).
        HttpUtil.getInstance().downLoadFile(HttpConstants.getBaseUrl() + "app/apk", target.getAbsolutePath(), 417, listener);
        awaitCalls(1);
        assertEquals(Arrays.asList("file:417"), calls);
        assertEquals(target.getAbsolutePath(), file.getAbsolutePath());
        // The backend serves app/apk from app-release.apk in its data folder, so the downloaded
        // file must match it byte for byte.
        byte[] served = Files.readAllBytes(new File(folder.getRoot(), "backend/app-release.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }
}
