/*
 * Runs DevicePlugin actions from the login screen's page and checks each encoded answer the page
 * gets. It covers versions, the uuid, toasts, unsupported actions and failures. It checks that a
 * toast asked for from a thread other than main still appears. It checks that the network type
 * follows whatever active network the connectivity shadow reports.
 */
package com.elnora.ydh.hybrid.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.PageBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginTest {

    private CordovaLoginActivity screen;
    private CordovaFragment page;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(CordovaLoginActivity.class).setup().get();
        // The login screen's page fragment is the target every exec call runs on.
        page = (CordovaFragment) screen.getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment);
    }

    /**
     * Fails unless the action produces exactly one message and it equals the expected answer.
     */
    private void assertAnswer(String answer, String action, String args) throws Exception {
        assertEquals(Collections.singletonList(answer), PageBridge.exec(page, "DevicePlugin", action, args));
    }

    @Test
    public void pageGetsVersionsUuidAndToastAndWrongCallsFail() throws Exception {
        // Version data comes back as a JSON object, so there is no s string prefix.
        assertAnswer("S01 cb {\"platform\":\"Android\",\"versionCode\":\"1\",\"versionName\":\"1.0.0\"}", "getAppVersion", "[]");
        assertAnswer("S01 cb {\"uuid\":\"\"}", "getUuid", "[]");
        assertAnswer("S01 cb sOK", "showToast", "[{\"text\":\"已保存\"}]");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // A page's calls arrive on the web view's bridge thread.
        final List<String> answers = new ArrayList<>();
        // Runs the call on its own thread, as a page's call would arrive on the bridge thread.
        Thread bridge = new Thread(() -> {
            try {
                answers.addAll(PageBridge.exec(page, "DevicePlugin", "showToast", "[{\"text\":\"桥线程\"}]"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        // The toast is posted to the main thread, so the main looper is idled before the toast
        // text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("S01 cb sOK"), answers);
        assertEquals("桥线程", ShadowToast.getTextOfLatestToast());
        // Arguments without text fail with the toast-specific message, not the generic one.
        assertAnswer("F09 cb s获取弹框发生异常", "showToast", "[{}]");
        // Actions the plugin does not handle, such as getImei here, get the generic failure.
        assertAnswer("F09 cb s发生异常，请检查API使用是否正确", "getImei", "[]");
    }

    /**
     * Sets the shadow's active network, then expects getNetworkType to report the given label.
     */
    private void assertNetwork(String type, NetworkInfo network) throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(network);
        assertAnswer("S01 cb {\"result\":\"" + type + "\"}", "getNetworkType", "[]");
    }

    /**
     * A connected network of the given type and mobile subtype; the subtype matters only for
     * mobile networks.
     */
    private static NetworkInfo network(int type, int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() throws Exception {
        // No active network at all reports none.
        assertNetwork("none", null);
        assertNetwork("wifi", network(ConnectivityManager.TYPE_WIFI, 0));
        // EDGE maps to 2g, UMTS to 3g, LTE to 4g, and an unknown mobile subtype to unknown.
        assertNetwork("2g", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertNetwork("3g", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertNetwork("4g", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertNetwork("unknown", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }
}
