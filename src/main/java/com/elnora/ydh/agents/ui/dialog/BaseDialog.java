/*
 * Base for dialogs that inflate a layout chosen by the subclass and place the window at a gravity
 * the subclass chooses, with full width and wrapped height. It then hands the inflated view to
 * initLayout. All of this runs inside the constructor, so getLayoutId, getGravity and initLayout
 * are called before any subclass constructor body or field initializer has run.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elnora.ydh.agents.R;

public abstract class BaseDialog extends Dialog {
	
	protected Context mContext;

	private View layout;

	public BaseDialog(Context context) {
		this(context, R.style.Alert_Dialog_Style);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * 初始化数据
	 * @param context
	 */
	private void init(Context context) {
		this.mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout params are dropped, and the params
		// passed on the next line supply its width and height.
		layout = layoutInflater.inflate(getLayoutId(), null);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final Window window = getWindow();
		window.setGravity(getGravity());
		window.setWindowAnimations(R.style.base_dialog_animation);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Pushes the changed width and height back to the window.
		onWindowAttributesChanged(wl);
		initLayout(layout);
	}
	
	/**
	 * 设置 点击外部和 back键是否可取消
	 * @param cancelable
	 */
	public void setCancelableEvent(boolean cancelable){
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}
	
	/**
	 * 设置动画效果
	 * @param animRes
	 */
	public void setAnimationStyle(int animRes) {
		final Window window = getWindow();
		window.setWindowAnimations(animRes);
	}
	
	/**
	 * 实现返回键退出
	 */
	public void setKeyBackListener(){
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first press acts, and held-key repeats are ignored. Returning false
				// lets the default back handling run as well.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					dialog.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	protected void initLayout(View layout) {
	}

	protected abstract int getLayoutId();
	protected abstract int getGravity();
}
