/*
 * Drives the hybrid main screen under Robolectric and checks its behaviour from the outside: how
 * the launcher routes to it, which address it loads, and what it does on a pushed message, a long
 * press on an image, push and update start-up, the finish event and the barcode plugin. Most tests
 * build the screen through open, which puts the address, push payload and from-login flag into the
 * launch intent. Page-side plugin calls go through PageCalls.exec on the SystemWebView, and later
 * answers are read back with PageCalls.received. Tests that need network answers start a
 * BackendServer in a temporary folder and stop it in a finally block.
 */
package com.elnora.ydh.agents.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.update.UpdateAppActivityDialog;
import com.elnora.ydh.agents.PageCalls;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.push.CordovaPushVo;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.service.GetuiInitPushService;
import com.elnora.ydh.agents.ui.activity.scanner.BarcodeScannerFragment;
import com.elnora.ydh.agents.ui.dialog.SaveImageDialog;
import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.simple.JsonUtils;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.activity.HybridMainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.igexin.sdk.PushManager;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import backend.BackendServer;

import static com.elnora.ydh.agents.TestSupport.await;
import static com.elnora.ydh.agents.PageCalls.exec;
import static com.elnora.ydh.agents.PageCalls.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CordovaMainActivityTest {
    /**
     * Address of the main page on the local test backend. It is saved as the main url and used as
     * the base that push jumps are added to.
     */
    private static final String MAIN = "http://127.0.0.1:8090/app/index.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched, so each test starts with PageCalls' shared
        // singleton state reset.
        PageCalls.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Puts the address, push payload and from-login flag into the launch intent, then runs setup
     * so the returned screen is already resumed and visible.
     */
    private static CordovaMainActivity open(String url, CordovaPushVo push, boolean fromLogin) {
        return Robolectric.buildActivity(CordovaMainActivity.class, new Intent().putExtra(CordovaMainActivity.APP_URL, url)
                .putExtra(CordovaMainActivity.CORDOVA_PUSHVO, push).putExtra(CordovaMainActivity.ARGS_LOGIN, fromLogin)).setup().get();
    }

    private static SystemWebView webView(CordovaMainActivity activity) {
        // The cast is needed because exec and received take the Cordova SystemWebView, while the
        // fragment only exposes it as a plain web view.
        return (SystemWebView) activity.getWebViewFragment().getWebView();
    }

    @Test
    public void launcherOpensTheGuideOrTheMainScreenWithTheSavedUrl() {
        // With no stored account, the launcher finishes at once and starts the corporate guide.
        assertTrue(Robolectric.buildActivity(LauncherActivity.class).create().get().isFinishing());
        assertEquals(GuideCorpActivity.class.getName(), PageCalls.nextStarted(app).getComponent().getClassName());

        PageCalls.storeAccount(app, "agent", true);
        SharedPrefUtils.getInstance(app).putString("appMainUrl", MAIN);
        // Once an agent account and a saved appMainUrl exist, the launcher instead starts the main
        // screen and passes the saved address as APP_URL.
        assertTrue(Robolectric.buildActivity(LauncherActivity.class).create().get().isFinishing());
        Intent main = PageCalls.nextStarted(app);
        assertEquals(CordovaMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MAIN, main.getStringExtra(CordovaMainActivity.APP_URL));
    }

    @Test
    public void loadsItsUrlOrTheErrorPageWithThePushJumpOfTheAccountType() {
        CordovaMainActivity bare = Robolectric.buildActivity(CordovaMainActivity.class).setup().get();
        // Without an APP_URL extra, the screen falls back to the bundled error page.
        assertEquals("file:///android_asset/www/error.html", webView(bare).getUrl());

        PageCalls.storeAccount(app, "agent", true);
        // For example, jtype order and jid 7 make an agent's address end in
        // #!page=Home&source=pushMsg&jtype=order&jid=7.
        CordovaPushVo push = JsonUtils.object("{\"jtype\":\"order\",\"jid\":\"7\"}", CordovaPushVo.class);
        CordovaMainActivity activity = open(MAIN, push, false);
        assertEquals(MAIN + "#!page=Home&source=pushMsg&jtype=order&jid=7", webView(activity).getUrl());
        // getUrl reads the stored account type on each call, so changing the account after opening
        // changes the answer. A corp account gets a #/noticeTransfer route with the same query,
        // and a staff account gets the bare address.
        PageCalls.storeAccount(app, "corp", true);
        assertEquals(MAIN + "#/noticeTransfer?source=pushMsg&jtype=order&jid=7", activity.getUrl());
        PageCalls.storeAccount(app, "staff", true);
        assertEquals(MAIN, activity.getUrl());
    }

    @Test
    public void welcomeFromLoginHidesWhenLoadedAndTheMainPageGetsTheAccountCookie() {
        PageCalls.storeAccount(app, "agent", true);
        CordovaMainActivity activity = open(MAIN, null, true);
        View welcome = activity.findViewById(R.id.welcome);
        // The welcome cover is shown only when the screen was opened from login.
        assertEquals(View.VISIBLE, welcome.getVisibility());
        WebView webView = webView(activity);
        // Robolectric does not load the page itself, so the test fires the client's start and
        // finish callbacks as a real load would. Finishing the page hides the welcome cover and
        // sets the account cookie checked below.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, MAIN, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MAIN);
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals("ydh_instance=9", CookieManager.getInstance().getCookie("http://shop.example/"));
    }

    @Test
    public void longPressOnAnImageSavesIt() throws Exception {
        BackendServer backend = TestSupport.startBackend(folder.newFolder("backend"));
        // The backend serves files written under backend/files at file/download/. The two files
        // differ in length, so each save can be told apart by its size.
        Files.write(new File(folder.getRoot(), "backend/files/pic.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder.getRoot(), "backend/files/logo.png").toPath(), new byte[]{4, 5});
        try {
            // External storage has to be mounted for the save to have a place to write.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            CordovaMainActivity activity = open(MAIN, null, false);
            WebView webView = webView(activity);
            // Robolectric's WebView hands a long press to no listener: the screen's listener is called as it would be.
            assertFalse(activity.getWebViewFragment().onLongClick(webView));
            // An IMAGE_TYPE hit carries the image's own download address. The long press claims
            // the event and shows the save dialog.
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, HttpConstants.getBaseUrl() + "file/download/pic.png"));
            assertTrue(activity.getWebViewFragment().onLongClick(webView));
            SaveImageDialog dialog = (SaveImageDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.saveImage).performClick();
            // The file is written into the public DCIM folder under the last segment of the image
            // address. await polls until all 3 bytes are there because the download runs
            // asynchronously.
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pic.png");
            assertTrue(await(() -> saved.length() == 3));

            // an image inside a link: the web view (Robolectric's answers nothing) gives the image's own address
            Object provider = ReflectionHelpers.getField(webView, "mProvider");
            // Wraps the web view's provider in a proxy that forwards every call except
            // requestImageRef. That call is answered by putting the image address under "url" in
            // the message and sending it, which is the reply the screen waits for on an image
            // inside a link.
            ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                    provider.getClass().getInterfaces(), (proxy, method, args) -> {
                        if (!method.getName().equals("requestImageRef")) {
                            return method.invoke(provider, args);
                        }
                        ((Message) args[0]).getData().putString("url", HttpConstants.getBaseUrl() + "file/download/logo.png");
                        ((Message) args[0]).sendToTarget();
                        return null;
                    }));
            // A SRC_IMAGE_ANCHOR_TYPE hit carries the link's address (MAIN#!page=Shop), not the
            // image's. The saved logo.png of 2 bytes therefore shows the address came from
            // requestImageRef.
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, MAIN + "#!page=Shop"));
            assertTrue(activity.getWebViewFragment().onLongClick(webView));
            dialog.findViewById(R.id.saveImage).performClick();
            assertTrue(await(() -> new File(saved.getParentFile(), "logo.png").length() == 2));
        } finally {
            // Stopped in finally so a failed assertion does not leave the backend running for
            // later tests.
            backend.stop();
        }
    }

    @Test
    public void startsPushAndTheUpdateCheckAndClosesOnFinishEvent() throws Exception {
        BackendServer backend = TestSupport.startBackend(folder.newFolder("backend"));
        try {
            CordovaMainActivity activity = open(MAIN, null, false);
            // Opening the screen starts the push init service and turns push on.
            assertEquals(GetuiInitPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertTrue(PushManager.getInstance().isPushTurnedOn(app));
            Intent[] update = new Intent[1];
            // The update check answers asynchronously, so await polls for the next started screen.
            // The one-element array lets the lambda keep the intent it found.
            assertTrue(await(() -> (update[0] = PageCalls.nextStarted(app)) != null));
            assertEquals(UpdateAppActivityDialog.class.getName(), update[0].getComponent().getClassName());
            // Posting FinishActivityEvent on the shared bus finishes this screen.
            BusFactory.getEventBus().post(new FinishActivityEvent());
            assertTrue(activity.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void barcodePluginShowsTheScannerAtItsMarginAndEachCodeReachesTheKeptCallback() throws Exception {
        CordovaMainActivity activity = open(MAIN, null, false);
        SystemWebView page = webView(activity);
        // The camera height sent back to the page is this dimension converted to whole pixels.
        int cameraHeight = (int) activity.getResources().getDimension(R.dimen.dimen_144dp);
        // onShowCamera answers cb1 at once with the camera height. It also shows the scanner
        // container with the page's marginTop (30) as its top margin.
        assertTrue(exec(page, "BarcodePlugin", "onShowCamera", "cb1", "[{\"marginTop\":30}]").contains("S01 cb1 {\"cameraHeight\":" + cameraHeight + "}"));
        View scanner = activity.findViewById(R.id.scannerContainer);
        assertEquals(View.VISIBLE, scanner.getVisibility());
        assertEquals(30, ((ViewGroup.MarginLayoutParams) scanner.getLayoutParams()).topMargin);

        // getBarcode returns nothing at once; its callback cb2 is kept. Every later code is then
        // delivered to cb2: a decoded scan, a typed entry confirmed by OK, and one confirmed by
        // Enter.
        assertEquals("", exec(page, "BarcodePlugin", "getBarcode", "cb2", "[]"));
        BarcodeScannerFragment scannerFragment = (BarcodeScannerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BarcodeScannerFragment.class.getSimpleName());
        scannerFragment.handleDecode(new Result("ABC-123", null, null, BarcodeFormat.CODE_128), null, 1f);
        assertTrue(received(page).contains("S11 cb2 {\"barcode\":\"ABC-123\"}"));
        EditText entry = activity.findViewById(R.id.etBarcode);
        // The typed entry is trimmed before it is sent, so " 42 " reaches the page as "42".
        entry.setText(" 42 ");
        activity.findViewById(R.id.btnOK).performClick();
        assertTrue(received(page).contains("S11 cb2 {\"barcode\":\"42\"}"));
        entry.setText("HW-9");
        // Enter is handled at the activity level: dispatchKeyEvent returns true and the typed text
        // is sent.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(received(page).contains("S11 cb2 {\"barcode\":\"HW-9\"}"));

        exec(page, "BarcodePlugin", "onHideCamera", "cb3", "[]");
        assertEquals(View.GONE, scanner.getVisibility());
    }

    @Test
    public void cameraPermissionIsAnsweredAgainWhenGrantedAndBackAnswersGoBack() throws Exception {
        ActivityController<CordovaMainActivity> main = Robolectric.buildActivity(CordovaMainActivity.class,
                new Intent().putExtra(CordovaMainActivity.APP_URL, MAIN)).setup();
        CordovaMainActivity activity = main.get();
        SystemWebView page = webView(activity);
        // Without the camera permission, the request answers cb3 with isGranted false straight
        // away and asks the system with request code 4.
        String out = exec(page, "BarcodePlugin", "requestCameraPermission", "cb3", "[]");
        assertTrue(out, out.contains("S11 cb3 {\"isGranted\":false}"));
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        // a page opened over the main one uses the plugin too, then closes
        main.pause();
        ActivityController<HybridMainActivity> hybrid = Robolectric.buildActivity(HybridMainActivity.class).setup();
        exec(PageCalls.webView(hybrid.get().getWindow().getDecorView()), "BarcodePlugin", "onHideCamera", "cb1", "[]");
        hybrid.pause();
        main.resume();
        hybrid.stop().destroy();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // Grant result 0 is PERMISSION_GRANTED. Delivering it for code 4 makes the screen answer
        // the same cb3 again, now with isGranted true.
        activity.onRequestPermissionsResult(4, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(received(page).contains("S11 cb3 {\"isGranted\":true}"));
        // The scanner's back button answers the kept callback with goBack true.
        activity.findViewById(R.id.back).performClick();
        assertTrue(received(page).contains("S11 cb3 {\"goBack\":true}"));
    }
}
