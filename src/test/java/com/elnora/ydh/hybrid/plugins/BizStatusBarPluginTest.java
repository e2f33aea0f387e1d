/*
 * Drives BizStatusBarPlugin the way a hybrid page calls it and checks what setAttributes leaves
 * behind. It checks the stored preferences and the status bar and title bar of screens that were
 * already open when the call came. A second part checks that any other action is answered with the
 * generic failure. A third part checks that a colour Color.parseColor cannot read is still stored,
 * without breaking a screen opened later or repainting those already open.
 */
package com.elnora.ydh.hybrid.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.ActionBarContainer;
import android.view.View;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.ui.activity.BluePrintConnectActivity;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.activity.HybridMainActivity;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BizStatusBarPluginTest {

    @Test
    public void setAttributesStoresTheColoursAndOpenScreensRepaintFromThemOtherActionsFail() throws Exception {
        // Resets the event bus first so that only screens opened in this test are around to react
        // to the colour change.
        TestSupport.resetEventBus();
        // A screen with an action bar, kept to check that the title bar is repainted as well as
        // the status bar.
        BluePrintConnectActivity titled = Robolectric.buildActivity(BluePrintConnectActivity.class).setup().get();
        HybridMainActivity hybrid = Robolectric.buildActivity(HybridMainActivity.class,
                new Intent().putExtra(HybridMainActivity.CORDOVA_URL, "http://127.0.0.1:8090/app/orders.html")).setup().get();
        // The page fragment is what PageBridge.exec runs actions against; each exec returns the
        // list of encoded messages the page received.
        CordovaFragment page = (CordovaFragment) hybrid.getSupportFragmentManager().findFragmentById(R.id.hybridMainFragment);

        // Exactly one message: a leading S marks success, then the callback id, then the payload,
        // where a leading s marks a plain string.
        assertEquals(Collections.singletonList("S01 cb sOK"), PageBridge.exec(page, "BizStatusBarPlugin", "setAttributes",
                "[{\"backgroundColor\":\"#123456\",\"isDeepTextColor\":true}]"));
        SharedPrefUtils prefs = SharedPrefUtils.getInstance(hybrid);
        assertEquals("#123456", prefs.getString("bg_app_bar"));
        assertTrue(prefs.getBoolean("app_bar_text_color", false));
        // Both screens were created before setAttributes, so these checks show open screens
        // repaint and not only new ones.
        for (Activity screen : Arrays.asList(titled, hybrid)) {
            assertEquals(Color.parseColor("#123456"), screen.getWindow().getStatusBarColor());
            // isDeepTextColor true must turn on the light status bar flag, which gives dark status
            // bar icons on the light background.
            assertTrue((screen.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        }
        // The action bar container keeps its background in a private field, so it is read by
        // reflection.
        Field actionBarBackground = ActionBarContainer.class.getDeclaredField("mBackground");
        actionBarBackground.setAccessible(true);
        ColorDrawable titleBar = (ColorDrawable) actionBarBackground.get(titled.findViewById(android.support.v7.appcompat.R.id.action_bar_container));
        assertEquals(Color.parseColor("#123456"), titleBar.getColor());

        // Actions other than setAttributes fail, with F in front and the generic failure text.
        assertEquals(Collections.singletonList("F09 cb s发生异常，请检查API使用是否正确"),
                PageBridge.exec(page, "BizStatusBarPlugin", "hide", "[]"));

        // a colour Color.parseColor rejects is stored as given; screens that colour their status bar still open
        assertEquals(Collections.singletonList("S01 cb sOK"), PageBridge.exec(page, "BizStatusBarPlugin", "setAttributes",
                "[{\"backgroundColor\":\"not-a-colour\"}]"));
        // The unparseable value is stored as it was given.
        assertEquals("not-a-colour", prefs.getString("bg_app_bar"));
        CordovaMainActivity main = Robolectric.buildActivity(CordovaMainActivity.class,
                new Intent().putExtra(CordovaMainActivity.APP_URL, "http://127.0.0.1:8090/app/index.html")).setup().get();
        // A new main screen still gets attached, so reading the bad stored colour does not stop a
        // screen from opening.
        assertTrue(main.getWindow().getDecorView().isAttachedToWindow());
        // The already open screen keeps the last colour it could parse.
        assertEquals(Color.parseColor("#123456"), hybrid.getWindow().getStatusBarColor());
    }
}
