/*
 * Tests the web-shell screens and the guides that lead to them: the login screen, the open-mall
 * screen and both guide pagers. For a web screen, the page address is read from the web view that
 * is the fragment's root view. A load error on a page the screen led to makes the screen start
 * itself again, and the test feeds that intent back in to check the first page is loaded again.
 * Both web screens also close when FinishActivityEvent is posted on the shared event bus.
 */
package com.elnora.ydh.agents.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.agents.utils.event.BusFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebShellScreensTest {

    /**
     * A server page other than the screen's own, used to trigger the load error.
     */
    private static final String SERVER_PAGE = "http://127.0.0.1:8090/app/help.html";

    @Before
    public void setUp() throws Exception {
        // Reset before each test because these tests post FinishActivityEvent on the shared bus.
        TestSupport.resetEventBus();
    }

    private static WebView webView(FragmentActivity screen, int fragmentId) {
        // The web view is the fragment's root view, so the fragment's getView is cast directly.
        return (WebView) screen.getSupportFragmentManager().findFragmentById(fragmentId).getView();
    }

    /** A page the screen's page led to fails to load: the screen starts again, and that start reaches it. */
    private static void failAndRelaunch(ActivityController<? extends FragmentActivity> controller, WebView webView) {
        webView.loadUrl(SERVER_PAGE);
        // Robolectric does not run the load, so the start and error callbacks are fired by hand
        // with a host-lookup error.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SERVER_PAGE, null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", SERVER_PAGE);
        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        // The screen responds to the error by starting its own component again.
        assertEquals(controller.get().getComponentName(), relaunch.getComponent());
        // The relaunch intent is delivered to the same instance. The caller then checks that its
        // first page is back in the web view.
        controller.newIntent(relaunch);
    }

    @Test
    public void loginScreenOpensTheBundledPageRestartsOnLoadErrorAndClosesOnFinishEvent() throws Exception {
        ActivityController<CordovaLoginActivity> controller = Robolectric.buildActivity(CordovaLoginActivity.class).setup();
        CordovaLoginActivity login = controller.get();
        WebView webView = webView(login, R.id.cordovaLoginFragment);
        String loginPage = "file:///android_asset/www/app-pack/login.html";
        assertEquals(loginPage, webView.getUrl());
        // Opening the assets fails if the bundled login page or cordova.js is missing from the
        // package.
        login.getAssets().open("www/app-pack/login.html").close();
        login.getAssets().open("www/cordova.js").close();

        failAndRelaunch(controller, webView);
        assertEquals(loginPage, webView.getUrl());
        // The single-top launch mode is why a relaunch reaches the existing login screen through a
        // new intent rather than creating a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, login.getPackageManager()
                .getActivityInfo(new ComponentName(login, CordovaLoginActivity.class), 0).launchMode);

        BusFactory.getEventBus().post(new FinishActivityEvent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void openMallScreenLoadsTheBrandStoreAgainAfterAnErrorAndClosesOnFinishEvent() {
        ActivityController<OpenMallActivity> controller = Robolectric.buildActivity(OpenMallActivity.class).setup();
        OpenMallActivity mall = controller.get();
        WebView webView = webView(mall, R.id.cordovaLoginFragment);
        // The store address ends with the brand's dbid from the integer resources.
        String store = "https://agent.mall.example/v2/share/openMall/store/" + mall.getResources().getInteger(R.integer.brand_dbid);
        assertEquals(store, webView.getUrl());

        failAndRelaunch(controller, webView);
        assertEquals(store, webView.getUrl());

        BusFactory.getEventBus().post(new FinishActivityEvent());
        assertTrue(mall.isFinishing());
    }

    /** The page of the guide whose image view imageId shows the drawable drawableId. */
    private static View page(ViewPager pager, int imageId, int drawableId) {
        // Raising the offscreen limit to the page count lays out every page as a child. Children
        // are not in page order, so the page is found by the drawable its image was created from.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(imageId);
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawableId) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + drawableId);
    }

    @Test
    public void corpGuideBeginsOnItsLastOfFourPagesAndGuideOpensTheMallFromItsThirdOfThree() {
        GuideCorpActivity corpGuide = Robolectric.buildActivity(GuideCorpActivity.class).setup().get();
        ViewPager pager = corpGuide.findViewById(R.id.mViewPager);
        // The corporate guide has four pages. Only the one showing ic_new_guide_5 shows the begin
        // button.
        assertEquals(4, pager.getAdapter().getCount());
        View last = page(pager, R.id.ivImage, R.drawable.ic_new_guide_5);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View begin = pager.getChildAt(i).findViewById(R.id.btnBegin);
            assertEquals(pager.getChildAt(i) == last, begin.getVisibility() == View.VISIBLE);
        }
        // Begin opens the login screen and finishes the guide.
        last.findViewById(R.id.btnBegin).performClick();
        assertEquals(CordovaLoginActivity.class.getName(), shadowOf(corpGuide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(corpGuide.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pager = guide.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The plain guide has three pages. Clicking the page that shows bg_guide3 opens the mall
        // and finishes the guide.
        page(pager, R.id.bgImage, R.drawable.bg_guide3).performClick();
        assertEquals(OpenMallActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
