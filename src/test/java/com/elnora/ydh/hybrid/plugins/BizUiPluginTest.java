/*
 * Runs BizUiPlugin actions from the main page of a logged-in account and checks which screen each
 * action opens. It also checks what happens to the stored account, the preferences and the page's
 * callbacks. PageCalls.exec returns the messages the page got right away, and received returns
 * those that came later. Each test starts from a cleared set of singletons and a freshly stored
 * account. The list of started activities is emptied after setup, so started sees only the intents
 * the plugin fires.
 */
package com.elnora.ydh.hybrid.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.PageCalls;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.ui.activity.BluePrintConnectActivity;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.activity.OpenMallActivity;
import com.elnora.ydh.agents.ui.activity.gesturepassword.PasswordLockSetActivity;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.activity.HybridMainActivity;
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

import backend.BackendServer;

import static com.elnora.ydh.agents.PageCalls.exec;
import static com.elnora.ydh.agents.PageCalls.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BizUiPlugin called by the main page of a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class BizUiPluginTest {
    /**
     * openMainActivity is given this URL with a query added, so the new address is different from
     * the one already loaded.
     */
    private static final String MAIN = "http://127.0.0.1:8090/app/index.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private CordovaMainActivity host;
    private SystemWebView page;

    @Before
    public void setUp() throws Exception {
        // Clears singletons so that an account or preferences left by an earlier test cannot leak
        // into this one.
        PageCalls.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        PageCalls.storeAccount(app, "agent", true);
        host = Robolectric.buildActivity(CordovaMainActivity.class,
                new Intent().putExtra(CordovaMainActivity.APP_URL, MAIN)).setup().get();
        page = (SystemWebView) host.getWebViewFragment().getWebView();
        // Drops the intents fired while the host was starting up, so the next started call sees
        // only what the plugin launched.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Takes the next started intent and fails unless it targets the given screen.
     */
    private Intent started(Class<?> screen) {
        Intent intent = PageCalls.nextStarted(app);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void openMainActivityNeedsAUrlThenEndsTheOldSessionAndOpensTheMainScreen() throws Exception {
        // A URL made only of a space is refused as empty, so the check is on the trimmed text.
        assertTrue(exec(page, "BizUiPlugin", "openMainActivity", "cb1", "[{\"url\":\" \"}]").contains("F09 cb1 s加载的url不能为空"));
        // The backend is started because ending the session reports a push logout to it.
        BackendServer backend = TestSupport.startBackend(folder.newFolder("backend"));
        try {
            String next = MAIN + "?v=2";
            assertTrue(exec(page, "BizUiPlugin", "openMainActivity", "cb2", "[{\"url\":\"" + next + "\"}]").contains("S01 cb2 sOK"));
            // The old main screen finishes, and a new one is started with the new URL and the
            // login flag.
            assertTrue(host.isFinishing());
            Intent main = started(CordovaMainActivity.class);
            assertEquals(next, main.getStringExtra(CordovaMainActivity.APP_URL));
            assertTrue(main.getBooleanExtra(CordovaMainActivity.ARGS_LOGIN, false));
            assertEquals(next, SharedPrefUtils.getInstance(app).getString("appMainUrl"));
            UserAccountVo account = PageCalls.account(app);
            // The access token is cleared while the account stays marked as in main, and push is
            // turned off.
            assertNull(account.getAccessToken());
            assertTrue(account.isInMain());
            assertFalse(PushManager.getInstance().isPushTurnedOn(app));
            // The logout reaches the backend off the main thread, so the test waits until exactly
            // one has arrived, then checks the values it carried.
            assertTrue(TestSupport.await(() -> backend.pushLogouts().size() == 1));
            assertEquals("token-1 cid-0", String.join(" ", backend.pushLogouts().get(0)));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void openLoginActivityLogsOutKeepingTheGroupAccountUnlessIsLogout() throws Exception {
        // With isLogout false the group account saved by storeAccount survives the logout, and the
        // login screen replaces the main one.
        assertTrue(exec(page, "BizUiPlugin", "openLoginActivity", "cb1", "[{\"isLogout\":false}]").contains("S01 cb1 sOK"));
        assertEquals("group-1", PageCalls.account(app).getGroupAccount());
        started(CordovaLoginActivity.class);
        assertTrue(host.isFinishing());

        // The first call logged the account out, so it is stored again before the second case.
        PageCalls.storeAccount(app, "agent", true);
        // With isLogout true the isLogout preference is set, and the token, the in-main mark and
        // the group account are all cleared.
        exec(page, "BizUiPlugin", "openLoginActivity", "cb2", "[{\"isLogout\":true}]");
        assertTrue(SharedPrefUtils.getInstance(app).getBoolean("isLogout", false));
        UserAccountVo account = PageCalls.account(app);
        assertNull(account.getAccessToken());
        assertFalse(account.isInMain());
        assertNull(account.getGroupAccount());
    }

    @Test
    public void finishPageTellsTheOpenerOnce() throws Exception {
        // openPage answers nothing at once; cb1 stays open until the child page finishes.
        assertEquals("", exec(page, "BizUiPlugin", "openPage", "cb1", "[{\"url\":\"" + MAIN + "?p=2\",\"title\":\"详情\"}]"));
        Intent opened = started(HybridMainActivity.class);
        assertEquals(MAIN + "?p=2", opened.getStringExtra(HybridMainActivity.CORDOVA_URL));
        // The child screen is built from the intent openPage fired, so it loads the requested URL.
        HybridMainActivity child = Robolectric.buildActivity(HybridMainActivity.class, opened).setup().get();
        SystemWebView childPage = PageCalls.webView(child.getWindow().getDecorView());
        // Finishing the child sends the opener's cb1 a JSON object, which comes without the s
        // string prefix.
        exec(childPage, "BizUiPlugin", "finishPage", "cb1", "[]");
        assertTrue(child.isFinishing());
        assertTrue(received(page).contains("S01 cb1 {\"isDestroy\":true}"));
        // A second finishPage delivers nothing, because the opener's callback is answered only
        // once.
        exec(childPage, "BizUiPlugin", "finishPage", "cb2", "[]");
        assertEquals("", received(page));
    }

    @Test
    public void opensTheGestureAndPrinterScreensAndTheMallInsteadOfItselfAndRejectsUnknownActions() throws Exception {
        // The gesture screen answers only when it returns, and even a cancelled result gives
        // success with the callback id as payload.
        assertEquals("", exec(page, "BizUiPlugin", "openSetGesturesPassword", "cb1", "[]"));
        shadowOf(host).receiveResult(started(PasswordLockSetActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(received(page).contains("S01 cb1 scb1"));
        exec(page, "BizUiPlugin", "openBluetoothSetting", "cb2", "[]");
        started(BluePrintConnectActivity.class);
        // Unknown actions get the generic failure.
        assertTrue(exec(page, "BizUiPlugin", "noSuchAction", "cb3", "[]").contains("F09 cb3 s发生异常，请检查API使用是否正确"));
        // freeLogin opens the mall screen and finishes the host screen in its place.
        exec(page, "BizUiPlugin", "freeLogin", "cb4", "[]");
        started(OpenMallActivity.class);
        assertTrue(host.isFinishing());
    }
}
