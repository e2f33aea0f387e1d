/*
 * Checks UserDataManager's login, per-user gesture lock and push logout rules against the account
 * record kept in shared preferences. The manager singleton is dropped before each test, and
 * storeAccount writes the account under the key the manager reads, so changing the stored account
 * switches users. The lock password and locked flag are kept per user name, and the locked flag
 * counts only while a lock is enabled. The push test runs a local backend in a temporary folder
 * and waits for the logout call it receives.
 */
package com.elnora.ydh.agents.utils.manager;

import android.app.Application;
import android.os.Looper;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private UserDataManager manager;

    @Before
    public void setUp() throws Exception {
        // Drops the cached singleton so state from an earlier test cannot leak into this one.
        TestSupport.clearInstances(UserDataManager.class);
        app = RuntimeEnvironment.getApplication();
        manager = UserDataManager.getInstance(app);
    }

    private UserAccountVo storeAccount(String userName, String token) {
        // Account with the given user name and token, stamped with the current time and shaped
        // like a login response.
        UserAccountVo vo = new UserAccountVo(userName, 7200L, token, "agent", System.currentTimeMillis(), "9", false);
        SharedPrefUtils.getInstance(app).putObject("userAccountInfo", vo);
        return vo;
    }

    @Test
    public void loginNeedsTokenAndInMainAndClearingKeepsTheUserName() {
        assertFalse(manager.isLogin());
        // A blank token does not count as logged in, even with setInMain(true).
        storeAccount("alice", " ");
        manager.setInMain(true);
        assertFalse(manager.isLogin());
        // Storing the account again leaves isLogin false until setInMain(true) is called once
        // more.
        storeAccount("alice", "tok-1");
        assertFalse(manager.isLogin());
        manager.setInMain(true);
        assertTrue(manager.isLogin());
        // The token must not appear in any log line.
        assertFalse(ShadowLog.getLogs().toString().contains("tok-1"));

        // Clearing the user removes the token and login but keeps the user name.
        manager.clearCurrentUser();
        assertFalse(manager.isLogin());
        assertEquals("alice", manager.getUserName());
        assertNull(manager.getAccessToken());
    }

    @Test
    public void lockRecordAndLockFlagArePerUserAndNeedTheLockEnabled() {
        storeAccount("alice", "tok-1");
        // Without a stored password, enabling the lock does not stick and lockApp has no effect.
        manager.setLockEnable(true);
        manager.lockApp();
        assertFalse(manager.isLockEnable());
        assertFalse(manager.isAppLocked());

        manager.setLockPassword("0-1-2-5", true);
        assertEquals("0-1-2-5", manager.getLockPassword());
        // The locked flag is stored under the user name followed by "_lockApp".
        assertEquals("alice_lockApp", manager.getLockAppKey());
        manager.lockApp();
        assertTrue(manager.isAppLocked());
        // Disabling the lock hides the locked flag, and enabling it again restores it without
        // another lockApp.
        manager.setLockEnable(false);
        assertFalse(manager.isAppLocked());
        manager.setLockEnable(true);
        assertTrue(manager.isAppLocked());
        manager.unlockApp();
        assertFalse(manager.isAppLocked());

        manager.lockApp();
        // Switching to bob gives him his own key, no password and no locked flag, while alice's
        // lock stays under her key.
        storeAccount("bob", "tok-2");
        assertNull(manager.getLockPassword());
        assertEquals("bob_lockApp", manager.getLockAppKey());
        assertFalse(manager.isAppLocked());
    }

    @Test
    public void clearPushTurnsPushOffAndReportsTheLogout() throws Exception {
        BackendServer backend = TestSupport.startBackend(folder.getRoot());
        try {
            storeAccount("alice", "tok-1");
            manager.setPushClientId("cid-1");
            PushManager.getInstance().turnOnPush(app);

            manager.clearPush();
            assertFalse(PushManager.getInstance().isPushTurnedOn(app));
            // The logout report is sent asynchronously, so the loop idles the main looper and
            // polls for up to 10 seconds.
            long deadline = System.currentTimeMillis() + 10000;
            while (backend.pushLogouts().isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            List<String[]> logouts = backend.pushLogouts();
            assertEquals(1, logouts.size());
            // Exactly one logout, carrying alice's token and the push client id.
            assertArrayEquals(new String[]{"tok-1", "cid-1"}, logouts.get(0));
        } finally {
            // The backend is stopped even when an assertion fails.
            backend.stop();
        }
    }
}
