/*
 * Drives the update check end to end against a loopback JDK HttpServer, which serves updateJson as
 * the check response and a small zip as the APK. Each test sets the JSON, points UpdateAppManager
 * at the server, and polls with await. Between tries, await idles Robolectric's main looper so
 * that callbacks posted by background work run. Started activities are caught on the application
 * shadow, so the dialog is built from the very intent the check sent, and its views are found by
 * tag.
 */
package com.elnora.update;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnora.ydh.agents.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile String updateJson;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.clearFileProviderRoots();
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/update", exchange -> respond(exchange, updateJson.getBytes("UTF-8")));
        server.createContext("/app.apk", exchange -> respond(exchange, apkBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Stops without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The length is known up front, so the body is sent with a fixed Content-Length rather
        // than chunked.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Builds a zip archive with one 2048-byte entry named AndroidManifest.xml, made fresh for each
     * request.
     */
    private static byte[] apkBytes() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(new byte[2048]);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * apkPath is appended to base, so a path no context serves, such as missing.apk, makes the
     * download fail. versionCode 2 and versionName 2.0 feed the dialog text and the download file
     * name.
     */
    private String json(boolean allow, int mode, int strategy, String apkPath) {
        return "{\"code\":200,\"data\":{\"isAllowUpdate\":" + allow + ",\"updateMode\":" + mode
                + ",\"updateStrategy\":" + strategy + ",\"apkUrl\":\"" + base + apkPath + "\",\"netType\":3,"
                + "\"title\":\"新版本\",\"newFeature\":\"修复问题\",\"versionCode\":2,\"versionName\":\"2.0\"}}";
    }

    /**
     * Makes up to 200 tries 25 ms apart, about five seconds. A null or Boolean.FALSE result counts
     * as not ready, and any other value is returned. Running out calls fail, which throws, so the
     * final return is never reached.
     */
    private static <T> T await(Callable<T> until) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = until.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        fail("timed out");
        return null;
    }

    /** Runs the check the app sets up (AppApplication gives the URL) and opens the dialog it starts. */
    private Activity checkAndOpenDialog(String json) throws Exception {
        updateJson = json;
        UpdateAppManager.create(app).setUrl(base + "app/update").check();
        // The check reports its dialog as a started activity, which the application shadow
        // records.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(UpdateAppActivityDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateAppActivityDialog.class, intent).setup().get();
    }

    @Test
    public void manualCheckWithoutUpdateSaysNewest() throws Exception {
        updateJson = "{\"code\":200,\"data\":{\"isAllowUpdate\":false}}";
        // checkManual, unlike check, answers a no-update result with a toast.
        UpdateAppManager.create(app).setUrl(base + "app/update").checkManual();
        assertEquals("你已经是最新版本了", await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void companyUpdateShowsDialogDownloadsAndInstalls() throws Exception {
        Activity dialog = checkAndOpenDialog(json(true, UpdateInfo.UPDATE_MODE_COMPANY, UpdateInfo.STRATEGY_OPTIONAL, "app.apk"));
        View root = dialog.getWindow().getDecorView();
        assertEquals("新版本", ((TextView) root.findViewWithTag("beta_title")).getText().toString());
        // The version line is versionName prefixed with V.
        assertEquals("V2.0", ((TextView) root.findViewWithTag("beta_upgrade_info")).getText().toString());
        assertEquals("修复问题", ((TextView) root.findViewWithTag("beta_upgrade_feature")).getText().toString());
        assertEquals(View.VISIBLE, root.findViewWithTag("beta_cancel_button").getVisibility());

        // Confirming downloads the APK and then starts the installer intent.
        root.findViewWithTag("beta_confirm_button").performClick();
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved under the MD5 of url, versionCode and versionName joined together, here
        // base + app.apk + 2 + 2.0.
        String md5 = UpdateUtils.md5(base + "app.apk" + 2 + "2.0");
        File apk = new File(UpdateUtils.getDownloadDir(app), md5 + ".apk");
        assertTrue(UpdateUtils.verify(apk));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void forceUpdateHidesCancelAndLine() throws Exception {
        Activity dialog = checkAndOpenDialog(json(true, UpdateInfo.UPDATE_MODE_COMPANY, UpdateInfo.STRATEGY_FORCE, "app.apk"));
        View root = dialog.getWindow().getDecorView();
        // A forced update hides both the cancel button and the view tagged line.
        assertEquals(View.GONE, root.findViewWithTag("beta_cancel_button").getVisibility());
        assertEquals(View.GONE, root.findViewWithTag("line").getVisibility());
    }

    @Test
    public void otherWayModeCallsTheListener() throws Exception {
        // UPDATE_MODE_BUGLY hands the update to the listener instead of opening the dialog.
        updateJson = json(true, UpdateInfo.UPDATE_MODE_BUGLY, UpdateInfo.STRATEGY_OPTIONAL, "app.apk");
        final boolean[] called = {false};
        UpdateAppManager.create(app).setUrl(base + "app/update")
                .setOnUseOtherWayUpdateListener(() -> called[0] = true).check();
        // The array lets the lambda set a flag, and await returns once that flag reads true.
        await(() -> called[0]);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsErrorAndUpgradeAgain() throws Exception {
        Activity dialog = checkAndOpenDialog(json(true, UpdateInfo.UPDATE_MODE_COMPANY, UpdateInfo.STRATEGY_OPTIONAL, "missing.apk"));
        Button confirm = (Button) dialog.getWindow().getDecorView().findViewWithTag("beta_confirm_button");
        confirm.performClick();
        assertNotNull(await(ShadowToast::getTextOfLatestToast));
        // After the failure, the confirm button's text returns to 升级. It is polled because the
        // reset arrives through the main looper.
        assertEquals("升级", await(() -> "升级".equals(confirm.getText().toString()) ? "升级" : null));
        assertFalse(dialog.isFinishing());
    }
}
