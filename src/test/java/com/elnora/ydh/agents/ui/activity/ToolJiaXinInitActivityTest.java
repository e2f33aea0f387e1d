/*
 * Tests the customer-service start screen, which uses the stored account to get user data from the
 * local backend and then opens the IM chat screen. With one workgroup it opens that chat at once;
 * with several it lists them and opens the one tapped; on failure it shows a toast and finishes.
 * open stores the account, sets the workgroups on the IM singleton, starts the screen and waits
 * for its outcome.
 */
package com.elnora.ydh.agents.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.jxccp.im.chat.manager.JXImManager;
import com.jxccp.im.chat.mcs.entity.JXWorkgroup;
import com.jxccp.ui.view.JXChatUIActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolJiaXinInitActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears cached UserDataManager instances before each test, ahead of open storing a fresh
        // account.
        TestSupport.clearInstances(UserDataManager.class);
        backend = TestSupport.startBackend(folder.newFolder("backend"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the screen as BizPlugin does, for the account holding accessToken, and waits for its answer. */
    private ToolJiaXinInitActivity open(String accessToken, JXWorkgroup... workgroups) throws InterruptedException {
        // Only the access token changes between tests. The backend answers "demo-token" and fails
        // on any other token.
        SharedPrefUtils.getInstance(app).putObject("userAccountInfo",
                new UserAccountVo("demo", 7200L, accessToken, "agent", System.currentTimeMillis(), "9", false));
        JXImManager.McsUser.getInstance().setWorkgroups("ydh", Arrays.asList(workgroups));
        ToolJiaXinInitActivity activity = Robolectric.buildActivity(ToolJiaXinInitActivity.class,
                new Intent(app, ToolJiaXinInitActivity.class)).setup().get();
        ListView groups = activity.findViewById(R.id.lv_groups);
        // Waits up to ten seconds for the screen either to finish or to show its list. A last idle
        // then runs whatever the final answer posted, such as a toast or a started screen.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && groups.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void oneWorkgroupOpensItsChatWithTheUserAndFinishes() throws Exception {
        ToolJiaXinInitActivity activity = open("demo-token", new JXWorkgroup("ydh_presale", "售前咨询"));

        // With a single workgroup no list is shown: the chat opens directly and the screen
        // finishes.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXChatUIActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ydh_presale", chat.getStringExtra("jx_username"));
        assertEquals("售前咨询", chat.getStringExtra("jx_skills_displayName"));
        // The extend data is a JSON string built from the backend's answer for demo-token together
        // with the stored user name and client type.
        JSONObject extend = new JSONObject(chat.getStringExtra("jx_extend_data"));
        assertEquals("demo-sign", extend.getString("sign"));
        assertEquals(1001, extend.getLong("dbid"));
        assertEquals("demo", extend.getString("userName"));
        assertEquals(1, extend.getLong("userType"));
        assertEquals("Android", extend.getString("client"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalWorkgroupsAreListedAndTheChosenOneOpens() throws Exception {
        ToolJiaXinInitActivity activity = open("demo-token",
                new JXWorkgroup("ydh_presale", "售前咨询"), new JXWorkgroup("ydh_aftersale", "售后服务"));
        ListView groups = activity.findViewById(R.id.lv_groups);
        // With two workgroups the screen waits for a choice, so no chat has been started yet.
        assertEquals(2, groups.getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clicking the row view built for position 1 picks the second workgroup.
        groups.getAdapter().getView(1, null, groups).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("ydh_aftersale", chat.getStringExtra("jx_username"));
        assertEquals("售后服务", chat.getStringExtra("jx_skills_displayName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backendFailureAndMissingAppKeyToastAndFinish() throws Exception {
        // When the backend rejects the token, the screen shows the request-failed toast and
        // finishes without opening a chat.
        ToolJiaXinInitActivity activity = open("unknown-token", new JXWorkgroup("ydh_presale", "售前咨询"));
        assertEquals(app.getString(R.string.jx_request_customerFailed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the IM manager is initialised with this key, even a token the backend accepts ends
        // in the missing-app-key toast.
        JXImManager.getInstance().init(app, "");
        activity = open("demo-token", new JXWorkgroup("ydh_presale", "售前咨询"));
        assertEquals(app.getString(R.string.jx_appkey_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
