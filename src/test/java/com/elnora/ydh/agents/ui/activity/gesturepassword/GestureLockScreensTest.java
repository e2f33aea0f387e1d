/*
 * Drives the gesture-lock screens (set, create, unlock) with simulated finger strokes on the lock
 * pattern view and checks the screens and the signed-in user's stored lock state. The helpers turn
 * a list of dot indexes into touch events, read the pattern display mode and message text, and
 * advance the main looper so delayed clears run. Every test starts from the user that setUp signs
 * in, and its UserDataManager is the object the assertions read the lock password, lock flag and
 * login state from. The create screen takes two matching strokes before it stores anything.
 */
package com.elnora.ydh.agents.ui.activity.gesturepassword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockScreensTest {

    /**
     * Manager of the user signed in before each test; the screens under test are expected to write
     * their lock state into it.
     */
    private UserDataManager manager;

    @Before
    public void setUp() throws Exception {
        manager = TestSupport.signIn("alice");
    }

    /** Draws the dots (row * 3 + column) with one finger: down on the first, moves over the rest, up. */
    private static void draw(Activity activity, int... dots) {
        // Needs at least one dot: with an empty array the index below would be -1 and the lookup
        // would throw.
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.alp_view_lock_pattern);
        long time = SystemClock.uptimeMillis();
        // The loop runs one step past the last dot, so the final pass repeats the last dot's
        // position and sends ACTION_UP there; four dots give one DOWN, three MOVEs and one UP.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // Centre of a cell in a 3×3 grid inside the padding; for dot 5 the column is 5 % 3 =
            // 2, so x = paddingLeft + innerWidth / 3 × 2.5, and the row is 5 / 3 = 1, so y =
            // paddingTop + innerHeight / 3 × 1.5.
            float x = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f * (dot % 3 + 0.5f);
            float y = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f * (dot / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the same down time and are spaced 20 ms apart, so the view sees one
            // continuous gesture.
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is handed back to the pool once dispatched.
            event.recycle();
        }
    }

    private static LockPatternView.DisplayMode displayMode(Activity activity) {
        return ((LockPatternView) activity.findViewById(R.id.alp_view_lock_pattern)).getDisplayMode();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Lets the screen's delayed clear run. */
    private static void idleClear() {
        // Runs every main-looper task due within the next 500 ms, which covers the screen's
        // delayed reset of a wrong pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void setScreenCreatesThenSwitchesTheLockOff() {
        PasswordLockSetActivity set = Robolectric.buildActivity(PasswordLockSetActivity.class).setup().get();
        assertEquals(View.VISIBLE, set.findViewById(R.id.llCreateLockPassword).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.llAmendLockPassword).getVisibility());
        assertEquals(set.getString(R.string.pwd_tips, set.getString(R.string.brand_app_name)),
                ((TextView) set.findViewById(R.id.pwdTips)).getText().toString());

        // The set screen starts the create screen for a result, so the intent is taken from the
        // started-for-result record and the create screen is built from it.
        set.findViewById(R.id.btnCreatePassword).performClick();
        Intent createIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        Activity create = Robolectric.buildActivity(PasswordLockCreateGestureActivity.class, createIntent).setup().get();
        draw(create, 0, 1, 2, 5);
        // The first stroke is left to clear before the confirming stroke is drawn.
        idleClear();
        draw(create, 0, 1, 2, 5);
        // Hands the create screen's result code and data back to the set screen, as the framework
        // would on return.
        shadowOf(set).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        CheckBox lockEnable = (CheckBox) set.findViewById(R.id.cbLockEnable);
        assertEquals(View.GONE, set.findViewById(R.id.llCreateLockPassword).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.llAmendLockPassword).getVisibility());
        assertTrue(lockEnable.isChecked());
        assertEquals(View.VISIBLE, set.findViewById(R.id.btnAmendLockPassword).getVisibility());

        // Clicking the checkbox disables the lock in the manager, unticks the box and hides the
        // amend button.
        lockEnable.performClick();
        assertFalse(manager.isLockEnable());
        assertFalse(lockEnable.isChecked());
        assertEquals(View.GONE, set.findViewById(R.id.btnAmendLockPassword).getVisibility());
    }

    @Test
    public void createRejectsShortAndMismatchedPatternsThenStoresTheConfirmedOne() {
        Activity create = Robolectric.buildActivity(PasswordLockCreateGestureActivity.class).setup().get();
        // Three dots fall below the four-dot minimum, so a toast is shown and the pattern turns
        // Wrong until the delayed clear resets it.
        draw(create, 0, 1, 2);
        assertEquals("密码太短，请连接至少4个点", ShadowToast.getTextOfLatestToast());
        assertEquals(LockPatternView.DisplayMode.Wrong, displayMode(create));
        idleClear();
        assertEquals(LockPatternView.DisplayMode.Correct, displayMode(create));

        // A valid first stroke only switches the screen to its confirm message and fills the
        // thumbnail; nothing is stored yet.
        draw(create, 0, 1, 2, 5);
        assertEquals("确认解锁图案", message(create));
        TableLayout thumbnail = (TableLayout) create.findViewById(R.id.tlThumbnail);
        StringBuilder checked = new StringBuilder();
        // Walks the 3×3 thumbnail table, row dot / 3 and column dot % 3, collecting the indexes of
        // checked cells, so the stroke 0-1-2-5 must read back as "0125".
        for (int dot = 0; dot < 9; dot++) {
            if (((Checkable) ((TableRow) thumbnail.getChildAt(dot / 3)).getChildAt(dot % 3)).isChecked()) {
                checked.append(dot);
            }
        }
        assertEquals("0125", checked.toString());
        // Checks that no log line contains the text "row:1".
        assertFalse(ShadowLog.getLogs().toString().contains("row:1"));
        assertNull(manager.getLockPassword());

        idleClear();
        // A confirming stroke that differs from the first is rejected with a toast and the Wrong
        // mode, and the password stays unset.
        draw(create, 0, 3, 6, 7);
        assertEquals("与上一次绘制图案不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(LockPatternView.DisplayMode.Wrong, displayMode(create));
        assertNull(manager.getLockPassword());

        // The matching stroke is drawn without waiting for the clear; it stores "0125", enables
        // the lock, returns RESULT_OK and finishes the screen.
        draw(create, 0, 1, 2, 5);
        assertEquals("0125", manager.getLockPassword());
        assertTrue(manager.isLockEnable());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());
    }

    private Activity lockedAppsUnlockScreen() {
        // Stores the pattern "0125" with the lock enabled and marks the app locked, so the unlock
        // screen opens in its locked state.
        manager.setLockPassword("0125", true);
        manager.lockApp();
        return Robolectric.buildActivity(PasswordLockUnlockGestureActivity.class).setup().get();
    }

    @Test
    public void unlockShakesOnAWrongPatternAndUnlocksOnTheRightOne() {
        Activity unlock = lockedAppsUnlockScreen();
        assertEquals("请绘制手势密码", message(unlock));

        // A wrong stroke keeps the app locked and shows the error message in red with an animation
        // attached to it.
        draw(unlock, 0, 3, 6, 7);
        TextView message = (TextView) unlock.findViewById(R.id.tvMessage);
        assertEquals("密码错误", message(unlock));
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertTrue(message.getAnimation() != null);
        assertEquals(LockPatternView.DisplayMode.Wrong, displayMode(unlock));
        assertTrue(manager.isAppLocked());
        idleClear();
        assertEquals(LockPatternView.DisplayMode.Correct, displayMode(unlock));

        // The stored pattern clears the locked flag and closes the unlock screen.
        draw(unlock, 0, 1, 2, 5);
        assertFalse(manager.isAppLocked());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void forgetAsksThenOpensLoginAndDropsTheLockAndTheUser() {
        Activity unlock = lockedAppsUnlockScreen();
        View forget = unlock.findViewById(R.id.btnForgetPassword);
        assertEquals(View.VISIBLE, forget.getVisibility());

        // Forget first shows a confirmation dialog; no activity starts until its OK button is
        // clicked.
        forget.performClick();
        assertNull(shadowOf(unlock).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        // Confirming opens the login screen, removes the lock password and locked flag, signs the
        // user out and finishes the unlock screen.
        assertEquals(CordovaLoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertNull(manager.getLockPassword());
        assertFalse(manager.isAppLocked());
        assertFalse(manager.isLogin());
        assertTrue(unlock.isFinishing());
    }
}
