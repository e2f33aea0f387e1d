/*
 * Checks the BizPlugin actions that hand work to the phone. Each action is run through the base
 * class's exec or run helper. The test then inspects the intents the activity started, the
 * permission it asked for, the clipboard, the keyboard, or the requests sent through the
 * mini-program SDK. An action that needs a runtime permission is run twice: first without it, when
 * the only effect must be a permission request with no answer, and then after the permission is
 * granted. The scanner test follows the started scanner activity until its fragment handles a code
 * and the waiting callback is answered.
 */
package com.elnora.ydh.hybrid.plugins;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.elnora.ydh.agents.ui.activity.ToolJiaXinInitActivity;
import com.elnora.ydh.hybrid.activity.CordovaScannerActivity;
import com.elnora.ydh.hybrid.fragment.CordovaScannerFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BizPlugin actions that hand the page's request to the phone: dialler, clipboard, browser, keyboard, WeChat, share, scanner, customer service. */
public class BizPluginDeviceTest extends BizPluginTestBase {

    /** WeChat's side of the SDK's content provider: keeps each request it is sent. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test can read and clear what the provider instance created by Robolectric
         * received.
         */
        static final List<String> requests = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records the request name from the URI's last path segment together with its
            // selection arguments, the form the mini-program test compares.
            requests.add(uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs));
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private ShadowActivity screen() {
        return shadowOf(activity);
    }

    /** The one permission the screen asked for; nothing else was started. */
    private String askedPermission() {
        // A permission request shows up as a started intent with the platform's
        // request-permissions action. The second check ensures nothing else was started, and only
        // the first requested permission is returned.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", screen().getNextStartedActivity().getAction());
        assertNull(screen().getNextStartedActivity());
        return screen().getLastRequestedPermission().requestedPermissions[0];
    }

    private void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    @Test
    public void callDialsTheDigitsWithThePermissionAndAsksForItWithout() {
        String asked = exec("call", "{\"phone\":\"010-8888 6666\"}");
        // While the permission is only being asked for, the callback must still have no answer.
        assertNull(peek(asked));
        assertEquals(Manifest.permission.CALL_PHONE, askedPermission());

        grant(Manifest.permission.CALL_PHONE);
        assertEquals("ok OK", run("call", "{\"phone\":\"010-8888 6666\"}"));
        Intent dial = screen().getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The spaces and the hyphen are dropped from the number before it is dialled.
        assertEquals("tel:01088886666", dial.getDataString());
    }

    @Test
    public void sendMessageFailsAndCopyTextFillsTheClipboardUnlessBlank() {
        // sendMessage fails even when it is given a phone number and content.
        assertEquals("error 不支持短信发送", run("sendMessage", "{\"phone\":\"10086\",\"content\":\"hi\"}"));
        assertEquals("error 复制文本为空", run("copyText", "{\"copyText\":\"  \"}"));
        assertEquals("ok OK", run("copyText", "{\"copyText\":\"DH20240101001\"}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DH20240101001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openBrowserOpensTheUrlAndFailsWithoutABrowser() {
        assertEquals("error 请传入url", run("openBrowser", "{}"));
        assertEquals("ok 打开浏览器成功", run("openBrowser", "{\"url\":\"http://127.0.0.1:8090/help\"}"));
        Intent view = screen().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8090/help", view.getDataString());

        // Once Robolectric checks that activities resolve, the view intent has no browser to
        // reach, and the action must answer with an error.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(run("openBrowser", "{\"url\":\"http://127.0.0.1:8090/help\"}").startsWith("error "));
    }

    @Test
    public void evokeKeyboardShowsTheSoftKeyboardForTheWebView() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertEquals("ok number", run("evokeKeyboard", "{\"inputType\":\"number\"}"));
        // evokeKeyboard answers with the requested input type and must show the soft keyboard.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void launchMiniProgramNeedsItsFieldsAndSendsTheWeChatRequest() throws Exception {
        assertEquals("error 请传入userName", run("launchMiniProgram", "{\"miniprogramType\":0}"));
        assertEquals("error 请传入miniprogramType", run("launchMiniProgram", "{\"userName\":\"gh_1\"}"));

        // A package signed with the signature read from the SDK's own field is installed, and the
        // provider is registered under the SDK's authority, so the launch request reaches
        // WeChatProvider.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // The list is static and would otherwise carry requests from earlier tests.
        WeChatProvider.requests.clear();
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");

        assertEquals("ok OK", run("launchMiniProgram", "{\"userName\":\"gh_1\",\"path\":\"pages/order\",\"miniprogramType\":2}"));
        // The name, path and type from the input must appear in the request's arguments in the
        // order shown.
        assertEquals(Arrays.asList("launchWXMiniprogram [WECHAT_APP_ID, gh_1, pages/order, 2, ]"), WeChatProvider.requests);
    }

    @Test
    public void shareContentOpensTheShareBoardWithThePageContent() {
        // An app that handles ACTION_SEND under that package is installed, so the share board has
        // a target.
        installApp(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm"), "com.tencent.mm");
        String shared = exec("shareContent", "{\"title\":\"新品\",\"content\":\"本周上新\",\"image\":\"//127.0.0.1:8090/a.png\","
                + "\"url\":\"http://127.0.0.1:8090/item/1\",\"platforms\":\"4,5\"}");
        assertNull(peek(shared));
        Intent board = screen().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, board.getAction());
        Intent send = board.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getPackage());
        // The text joins the title, content and url with newlines, and the image address, which
        // has no scheme, gets https.
        assertEquals("新品\n本周上新\nhttp://127.0.0.1:8090/item/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://127.0.0.1:8090/a.png", send.getClipData().getItemAt(0).getUri().toString());
    }

    @Test
    public void scanCodeOpensTheCameraScannerWhoseCodeComesBackAsText() {
        String asked = exec("scanCode", "{\"type\":\"qrCode\"}");
        assertEquals(Manifest.permission.CAMERA, askedPermission());

        grant(Manifest.permission.CAMERA);
        String scanned = exec("scanCode", "{\"type\":\"qrCode\"}");
        // With the permission granted, the same action starts the scanner for a result with the QR
        // request code.
        ShadowActivity.IntentForResult started = screen().getNextStartedActivityForResult();
        assertEquals(CordovaScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BizPlugin.SCAN_QR_CODE, started.requestCode);
        CordovaScannerActivity scanner = Robolectric.buildActivity(CordovaScannerActivity.class, started.intent).setup().get();
        CordovaScannerFragment fragment = (CordovaScannerFragment) scanner.getSupportFragmentManager().getFragments().get(0);
        fragment.handleResult(new Result("6901234567892", null, null, BarcodeFormat.EAN_13));
        assertEquals("ok {\"text\":\"6901234567892\"}", peek(scanned));
        // The first call, made without the permission, stays unanswered even after a code is
        // scanned.
        assertNull(peek(asked));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void openServiceOpensCustomerServiceWithTheRecordPermissionAndAsksForItWithout() {
        exec("openService", "{}");
        assertEquals(Manifest.permission.RECORD_AUDIO, askedPermission());

        grant(Manifest.permission.RECORD_AUDIO);
        exec("openService", "{}");
        assertEquals(ToolJiaXinInitActivity.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());
    }
}
