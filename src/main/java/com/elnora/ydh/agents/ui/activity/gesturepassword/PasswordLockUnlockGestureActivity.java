package com.elnora.ydh.agents.ui.activity.gesturepassword;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;
import com.elnora.ydh.agents.ui.dialog.ConfirmDialog;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.LogUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.List;

public class PasswordLockUnlockGestureActivity extends PasswordLockGestureRootActivity {
	protected Button btnForgetPassword;

	@Override
	protected void initView() {
		super.initView();
		initViewForgetPassword();
		tvMessage.setText("请绘制手势密码");
	}

	/**
	 * Only logs in this class; being protected, a subclass can replace it.
	 */
	protected void toCheckAndLock() {
		LogUtils.d("不作任何处理");
	}

	protected void onPasswordRight() {
		// The app is marked unlocked through UserDataManager before this screen closes.
		UserDataManager.getInstance(this).unlockApp();
		LogUtils.d("密码正确，进入应用");
		finish();
	}

	/**
	 * Null until the first wrong attempt posts a clear; onPatternStart passes it to
	 * removeCallbacksAction as is.
	 */
	private Runnable clearPatternAction;

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		super.onPatternDetected(pattern);
		// Passing false fills only the pattern string; the thumbnail is drawn later, and only when
		// the pattern is right.
		pattenHolder.setPattern(pattern, false);
		String currentPassword = pattenHolder.getPatternString();

		String lockPassword = UserDataManager.getInstance(this)
				.getLockPassword();
		// If no lock password is stored, equals returns false for the null value, so every drawing
		// is treated as wrong.
		if (currentPassword.equals(lockPassword)) {
			ToastUtils.showShortToast("密码正确");
			pattenHolder.showPattern();
			onPasswordRight();
		} else {
			LogUtils.d("密码不正确");
			toShowErrorMsg("密码错误");
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			clearPatternDelayed();
		}
	}

	@Override
	public void onPatternStart() {
		super.onPatternStart();
		// Cancels the pending clear from a wrong attempt so it cannot erase the stroke now being
		// drawn.
		PasswordLockCreateGestureActivity.removeCallbacksAction(mLockPatternView, clearPatternAction);
	}

	private void clearPatternDelayed() {
		clearPatternAction = PasswordLockCreateGestureActivity.clearPatternDelayed(mLockPatternView);
	}

	protected void toShowErrorMsg(String msg) {
		tvMessage.setText(msg);
		// The red colour stays on the message until something else sets it.
		tvMessage.setTextColor(Color.RED);
		Animation irShakeAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ir_shake_anim);
		tvMessage.startAnimation(irShakeAnim);
	}

	protected void initViewForgetPassword() {
		btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
		btnForgetPassword.setVisibility(View.VISIBLE);
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog
						.createBuilder(getActivity())
						.setMsg(
								"您确定要重新登录吗？重新登录后密码锁失效")
						.setCancleText("取消").setOkText("确认 ")
						.setOnClickConfirmListener(new ConfirmDialog.OnClickConfirmListener() {
							@Override
							public void onClickConfirm() {
								// Login is started before the lock password and user are cleared,
								// and this screen finishes last.
								CordovaLoginActivity
										.startLoginActivity(getActivity());
								UserDataManager dataManager = UserDataManager
										.getInstance(getActivity());
								dataManager.clearCurrentUserLockPassword();
								dataManager.clearCurrentUser();
								getActivity().finish();
							}
						}).show();

			}
		});
	}

	
}
