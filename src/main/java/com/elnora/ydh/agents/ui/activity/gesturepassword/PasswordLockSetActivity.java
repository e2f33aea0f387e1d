package com.elnora.ydh.agents.ui.activity.gesturepassword;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.ui.activity.BaseTitleMainActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.AndroidUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置解锁密码Activity
 * 
 */
public class PasswordLockSetActivity extends BaseTitleMainActivity {
	/**
	 * Request code callers of toHereForResult see in their own onActivityResult.
	 */
	public static final int REQUEST_CODE = 707;
	/**
	 * Request code for the create flow; onActivityResult only refreshes the view for this code.
	 */
	public static final int CREATE_PASSWORD_LOCK = 1032;

	public static void toHereForResult(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PasswordLockSetActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
	private View llCreateLockPassword;
	private Button btnCreatePassword;
	// 修改手势密码
	private CheckBox cbLockEnable;
	private Button btnAmendLockPassword;
	private View llAmendLockPassword;
	/**
	 * Kept as one instance so toUpdateViewLockEnable can detach it and reattach the same listener.
	 */
	private OnLockChangeListener onLockChangeListener = new OnLockChangeListener();

	@Override
	protected void initView() {
		super.initView(); 
		// Both sections must be looked up before toUpdateView, which changes their visibility and
		// reads the checkbox and button fields.
		initViewCreateLockPassword();
		initViewAmendLockPassword();
		toUpdateView();
		TextView textView=(TextView)findViewById(R.id.pwdTips);
		// pwd_tips is a format string whose placeholder is filled with the brand app name.
		textView.setText(String.format(getString(R.string.pwd_tips), getString(R.string.brand_app_name)));
	}

	private void initViewAmendLockPassword() {
		llAmendLockPassword = findViewById(R.id.llAmendLockPassword);
		cbLockEnable = (CheckBox) findViewById(R.id.cbLockEnable);
		btnAmendLockPassword = (Button) findViewById(R.id.btnAmendLockPassword);
		btnAmendLockPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is delivered from this start, so the screen is not refreshed when the
				// amend flow finishes.
				PasswordLockCreateGestureActivity.toHereAmend(getActivity());
			}
		});
	}

	private void toUpdateViewLockEnable() {
		AndroidUtils.runOnUiThreadSafety(this, new Runnable() {
			@Override
			public void run() {
				boolean lockEnable = UserDataManager.getInstance(getActivity())
						.isLockEnable();
				// Detaching the listener while reflecting the stored value keeps setChecked from
				// calling OnLockChangeListener, which would write the value back and run
				// toUpdateView again.
				cbLockEnable.setOnCheckedChangeListener(null);
				cbLockEnable.setChecked(lockEnable);
				cbLockEnable
						.setOnCheckedChangeListener(onLockChangeListener);
			}
		});
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_password_lock_set;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CREATE_PASSWORD_LOCK:
			// Any other request code, including results for activities started with REQUEST_CODE
			// elsewhere, is ignored here before being passed to the superclass.
			onActivityResultCreatePasswordLock(resultCode, data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 创建密码返回
	 * 
	 * @param resultCode
	 * @param data
	 */
	private void onActivityResultCreatePasswordLock(int resultCode, Intent data) {
		// Cancelled or unsaved creation leaves the create section showing; only RESULT_OK re-reads
		// the stored password.
		if (resultCode == RESULT_OK) {
			toUpdateView();
		}
	}

	private class OnLockChangeListener implements CompoundButton.OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Saves the new enabled flag first so the following toUpdateView reads it and hides or
			// shows the amend button to match.
			UserDataManager.getInstance(getActivity()).setLockEnable(isChecked);
			toUpdateView();
		}
	};

	private void toUpdateViewAmendLockPassword() {
		AndroidUtils.runOnUiThreadSafety(this, new Runnable() {
			public void run() {
				boolean lockEnable = UserDataManager.getInstance(getActivity())
						.isLockEnable();
				// The amend button is shown only while the lock is enabled; the checkbox stays
				// visible so the lock can be turned back on.
				if (lockEnable) {
					btnAmendLockPassword.setVisibility(View.VISIBLE);
				} else {
					btnAmendLockPassword.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initViewCreateLockPassword() {
		llCreateLockPassword = findViewById(R.id.llCreateLockPassword);
		btnCreatePassword = (Button) findViewById(R.id.btnCreatePassword);
		btnCreatePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswordLockCreateGestureActivity.toHereCreate(getActivity(),
						CREATE_PASSWORD_LOCK);
			}
		});

	}

	private void toUpdateView() {
		AndroidUtils.runOnUiThreadSafety(this, new Runnable() {
			public void run() {
				// Both sections are hidden first so that exactly one becomes visible below.
				llCreateLockPassword.setVisibility(View.GONE);
				llAmendLockPassword.setVisibility(View.GONE);

				String lockPassword = UserDataManager.getInstance(getActivity())
						.getLockPassword();
				// A stored non-empty password chooses the amend section; an empty or null one
				// chooses create.
				if (StringUtils.hasText(lockPassword)) {
					llAmendLockPassword.setVisibility(View.VISIBLE);
					toUpdateViewLockEnable();
					toUpdateViewAmendLockPassword();
				} else {
					llCreateLockPassword.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent event) {
		try {
			initStatusBarColor();
			// Exceptions from reapplying colours are printed and swallowed so a failed update does
			// not end the event handler with an error.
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
