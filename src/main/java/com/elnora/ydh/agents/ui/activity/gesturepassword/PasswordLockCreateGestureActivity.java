/*
 * Lets the user draw a new unlock pattern twice and saves it once both drawings match. Each
 * finished drawing reaches onPatternDetected: one shorter than mMinWiredDots is rejected, the
 * first long-enough one is kept in pattenHolder and shown as a thumbnail, and the next is compared
 * against it. On a match the pattern string goes to UserDataManager and the activity finishes with
 * RESULT_OK. After a rejection or after the first drawing, the view is cleared 500 ms later by a
 * posted Runnable, and starting a new stroke cancels that pending clear so it cannot wipe the new
 * drawing.
 */
package com.elnora.ydh.agents.ui.activity.gesturepassword;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.ToastUtils;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建手势密码
 * 
 */
public class PasswordLockCreateGestureActivity extends PasswordLockGestureRootActivity {
	/**
	 * Holds the most recently posted clear task so onPatternStart can cancel it;
	 * clearPatternDelayed replaces this initial instance with each new post.
	 */
	private Runnable clearPatternAction = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * Amend entry point: started without a request code, so the caller gets no result back.
	 */
	public static void toHereAmend(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PasswordLockCreateGestureActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Create entry point: the caller receives RESULT_OK through onActivityResult with requestCode
	 * once a pattern is saved.
	 */
	public static void toHereCreate(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, PasswordLockCreateGestureActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public void onPatternStart() {
		super.onPatternStart();
		// Cancels a clear still pending from the last attempt; without this it could fire
		// mid-stroke and erase what the user is drawing.
		removeCallbacksAction(mLockPatternView, clearPatternAction);
	}

	public static void removeCallbacksAction(View view, Runnable runnable) {
		if (view != null) {
			view.getHandler().removeCallbacks(runnable);
		}
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Example: with mMinWiredDots of 4, a three-dot drawing is marked Wrong and cleared
		// without touching the stored first pattern.
		if (pattern.size() < mMinWiredDots) {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			ToastUtils.showShortToast("密码太短，请连接至少" + mMinWiredDots + "个点");
			clearPatternDelayed();
		} else {
			if (pattenHolder.hasPattern()) {
				// On a mismatch the first pattern stays in pattenHolder, so the user must redraw
				// that same pattern rather than start over.
				if (pattenHolder.isPatternEquals(pattern)) {
					ToastUtils.showShortToast("设置成功");
					// 设置手势密码
					UserDataManager.getInstance(this).setLockPassword(pattenHolder.getPatternString(), true);
					setResult(RESULT_OK);
					finish();
				} else {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					clearPatternDelayed();
					ToastUtils.showShortToast("与上一次绘制图案不一致");
				}
			} else {
				pattenHolder.setPattern(pattern);
				clearPatternDelayed();
				tvMessage.setText("确认解锁图案");
			}
		}
	}

	private void clearPatternDelayed() {
		clearPatternAction = clearPatternDelayed(mLockPatternView);
	}

	/**
	 * Static so the unlock screen can share it; the returned Runnable is what a caller must keep
	 * in order to cancel the clear later.
	 */
	public static Runnable clearPatternDelayed(final LockPatternView lockPatternView) {
		Runnable clearPatternAction = new Runnable() {
			@Override
			public void run() {
				lockPatternView.clearPattern();
			}
		};

		lockPatternView.postDelayed(clearPatternAction, 500);
		return clearPatternAction;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent event) {
		try {
			initStatusBarColor();
			initActionBarBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected boolean isUseEventBus() {
		return true;
	}
}
