/*
 * Starts the hybrid page activity through its static start method from a plain opener. Checks
 * which URL the Cordova fragment's web view loads and how the action bar's visibility, colour and
 * back title follow the extras. Also checks that a finished page stores its cookie and that a new
 * intent reloads a page that is already open. A second test opens the page through the business UI
 * plugin and checks that the back button and the back key both finish it and answer the opener.
 */
package com.elnora.ydh.hybrid.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnora.ydh.agents.PageCalls;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.PageBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridMainActivityTest {

    private static final String PAGE = "http://127.0.0.1:8090/app/orders.html";
    /**
     * The only answer the opener's page may hold after the hybrid page closes. Comparing against a
     * one-item list proves it was sent once.
     */
    private static final List<String> TOLD_DESTROYED = Collections.singletonList("S01 cb {\"isDestroy\":true}");

    @Before
    public void setUp() throws Exception {
        // The event bus and the activity's static callback are shared across the process, so both
        // are reset before each test.
        TestSupport.resetEventBus();
        HybridMainActivity.setCallBack(null);
    }

    /** The hybrid page the opener started last. */
    private static ActivityController<HybridMainActivity> started(Activity opener) {
        // Each call takes the next started intent from the opener's queue and sets up an activity
        // from it.
        return Robolectric.buildActivity(HybridMainActivity.class, shadowOf(opener).getNextStartedActivity()).setup();
    }

    private static CordovaFragment fragment(HybridMainActivity page) {
        return (CordovaFragment) page.getSupportFragmentManager().findFragmentById(R.id.hybridMainFragment);
    }

    private static void assertBar(Activity page, int visibility, String color, String backTitle) {
        View bar = page.findViewById(R.id.activity_hybrid_main_actionbar);
        assertEquals(visibility, bar.getVisibility());
        assertEquals(Color.parseColor(color), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(backTitle, ((TextView) page.findViewById(R.id.btn_back)).getText().toString());
    }

    @Test
    public void loadsTheGivenPageUnderTheGivenBarOrTheErrorPageUnderTheDefaultOne() throws Exception {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        HybridMainActivity.startLoadUrlActivity(opener, PAGE, "订单", "#336699", true);
        ActivityController<HybridMainActivity> controller = started(opener);
        WebView webView = (WebView) fragment(controller.get()).getView();
        assertEquals(PAGE, webView.getUrl());
        assertBar(controller.get(), View.VISIBLE, "#336699", "订单");
        // the page's cookie is kept for uploads and downloads once it has loaded
        CookieManager.getInstance().setCookie(PAGE, "ydh_session=abc");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client's start and finish callbacks are called by hand. After the finish, the cookie
        // must be found under the "cookie" key of the WebCookie preferences.
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        assertEquals("ydh_session=abc", opener.getSharedPreferences("WebCookie", Context.MODE_PRIVATE).getString("cookie", ""));

        // A URL of a single space, with every other extra null, falls back to the bundled error
        // page, a hidden bar in the default red, and the app name as the back title.
        HybridMainActivity.startLoadUrlActivity(opener, " ", null, null, null);
        HybridMainActivity blank = started(opener).get();
        assertEquals("file:///android_asset/www/error.html", ((WebView) fragment(blank).getView()).getUrl());
        assertBar(blank, View.GONE, "#eb5447", blank.getString(R.string.brand_app_name));
        // Opening the asset proves that the error page the web view points at exists; open throws
        // if it does not.
        blank.getAssets().open("www/error.html").close();
        // a colour parseColor rejects leaves the bar its own colour
        HybridMainActivity.startLoadUrlActivity(opener, PAGE, null, "#fff", true);
        View bar = started(opener).get().findViewById(R.id.activity_hybrid_main_actionbar);
        assertEquals(opener.getResources().getColor(R.color.theme_color), ((ColorDrawable) bar.getBackground()).getColor());

        // started again while open (CLEAR_TOP, singleTop), the open page loads the new URL
        HybridMainActivity.startLoadUrlActivity(opener, PAGE + "?page=2", null, null, true);
        // The intent goes to the activity that already exists, so the web view taken earlier is
        // the one that must show the new URL.
        controller.newIntent(shadowOf(opener).getNextStartedActivity());
        assertEquals(PAGE + "?page=2", webView.getUrl());
        // started again for the main app page with no cookie yet: the stored account's one
        CookieManager.getInstance().removeAllCookies(null);
        // Stores an account whose instance cookie must be set on the shop host when the base-URL
        // page opens with no cookies present.
        PageCalls.storeAccount(opener.getApplication(), "agent", true);
        HybridMainActivity.startLoadUrlActivity(opener, HttpConstants.getBaseUrl() + "app/index.html", null, null, true);
        controller.newIntent(shadowOf(opener).getNextStartedActivity());
        assertEquals("ydh_instance=9", CookieManager.getInstance().getCookie("http://shop.example/"));
    }

    @Test
    public void backButtonAndBackKeyFinishThePageAndTellTheOpeningPluginOnce() throws Exception {
        CordovaLoginActivity opener = Robolectric.buildActivity(CordovaLoginActivity.class).setup().get();
        CordovaFragment openerPage = (CordovaFragment) opener.getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment);
        String args = "[{\"url\":\"" + PAGE + "\",\"visible\":true}]";
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // openPage gives no answer at once; its answer arrives only when the opened page closes.
        assertEquals(Collections.emptyList(), PageBridge.exec(openerPage, "BizUiPlugin", "openPage", args));
        HybridMainActivity page = started(opener).get();
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
        // The page is already finishing from the button, so the back key is still consumed but
        // must not add a second answer.
        assertTrue(fragment(page).getView().dispatchKeyEvent(back));
        assertEquals(TOLD_DESTROYED, PageBridge.answers(openerPage));

        PageBridge.exec(openerPage, "BizUiPlugin", "openPage", args);
        page = started(opener).get();
        // In the second round the back key alone must finish the page and tell the opener it was
        // destroyed.
        assertTrue(fragment(page).getView().dispatchKeyEvent(back));
        assertTrue(page.isFinishing());
        assertEquals(TOLD_DESTROYED, PageBridge.answers(openerPage));
    }
}
