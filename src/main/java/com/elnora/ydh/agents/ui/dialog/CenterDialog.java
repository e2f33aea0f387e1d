/*
 * A centered dialog that shows a message with OK and Cancel buttons, built from a Builder that
 * carries the message. BaseDialog's constructor calls initLayout first. That finds the buttons and
 * the message view, turns off cancelling by back key and outside touch, and swaps in a fade
 * animation. This constructor then applies the builder's message. OK dismisses and then notifies
 * the listener; Cancel only dismisses.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnora.ydh.agents.R;

/**
 * 不同的几种对话框样式
 */
public class CenterDialog extends BaseDialog implements View.OnClickListener {
	private TextView msgView, titleView;
	private Button btnOK, btnCancel;
	OnCenterClickListner mListener;

	String title, message;

	public CenterDialog(Builder builder) {
		super(builder.context);
		this.title = builder.title;
		this.message = builder.message;
		// Must come after super, because msgView is only assigned by initLayout during the base
		// constructor.
		initView();
	}

	public CenterDialog(Context context, int theme, Builder builder) {
		super(context, theme);
		this.title = builder.title;
		this.message = builder.message;
		initView();
	}

	private void initView() {
		if (message != null) {
			msgView.setText(message);
		}
	}

	public void setMessage(String message) {
		msgView.setText(message);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_center;
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected void initLayout(View layout) {
		btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnOK = (Button) layout.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		msgView = (TextView) layout.findViewById(R.id.msgView);
		// Replaces the animation that BaseDialog set during its init.
		setAnimationStyle(R.style.PopupAnimaFade);
		setCancelableEvent(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// The listener runs only after dismiss has been requested.
			dismiss();
			if (mListener != null) {
				mListener.onConfirm();
			}
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	public void setOnCenterClickListner(OnCenterClickListner listener) {
		mListener = listener;
	}

	public static class Builder {
		Context context;
		String title;
		String message;
		String positive;
		String negative;
		String message2;
		boolean isSingleButton;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置标题
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置消息内容
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CenterDialog build() {
			return new CenterDialog(this);
		}

	}

	/**
	 * 回调方法 按下确定
	 * 
	 */
	public interface OnCenterClickListner {
		public void onConfirm();
	}
}
