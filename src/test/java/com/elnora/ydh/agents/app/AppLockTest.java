/*
 * Checks when the gesture unlock screen appears, with alice signed in and the create-gesture
 * screen in front. An enabled lock must start the unlock screen on return from the background, but
 * not after a recreate such as rotation, and not when the unlock screen itself returns. A missing
 * or disabled lock must start nothing.
 */
package com.elnora.ydh.agents.app;

import android.content.Intent;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.ui.activity.gesturepassword.PasswordLockCreateGestureActivity;
import com.elnora.ydh.agents.ui.activity.gesturepassword.PasswordLockUnlockGestureActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private UserDataManager manager;
    private ActivityController<PasswordLockCreateGestureActivity> screen;

    @Before
    public void setUp() throws Exception {
        manager = TestSupport.signIn("alice");
        screen = Robolectric.buildActivity(PasswordLockCreateGestureActivity.class).setup();
    }

    /** Sends the app to the background and back (restart() also starts); answers the screen then started. */
    private Intent backgroundAndBack() {
        screen.pause().stop().restart().resume();
        // getNextStartedActivity consumes the recorded intent, so each call sees only what was
        // started since the previous call.
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void enabledLockShowsUnlockOnReturnButNotOnRotationNorOverItself() {
        manager.setLockPassword("0125", true);
        // recreate replays destroy and create as a configuration change does, and that must not
        // count as coming back.
        screen.recreate();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        Intent unlockIntent = backgroundAndBack();
        assertEquals(PasswordLockUnlockGestureActivity.class.getName(), unlockIntent.getComponent().getClassName());

        ActivityController<PasswordLockUnlockGestureActivity> unlock =
                Robolectric.buildActivity(PasswordLockUnlockGestureActivity.class, unlockIntent).setup();
        // The create screen goes behind the unlock screen before the unlock screen cycles through
        // the background.
        screen.pause().stop();
        unlock.pause().stop().restart().resume();
        assertNull(shadowOf(unlock.get()).getNextStartedActivity());
    }

    @Test
    public void noLockOrADisabledOneShowsNothing() {
        assertNull(backgroundAndBack());
        manager.setLockPassword("0125", false);
        assertNull(backgroundAndBack());
    }
}
