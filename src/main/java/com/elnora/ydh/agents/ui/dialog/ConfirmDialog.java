/*
 * A confirm dialog with a message and Cancel and OK texts, usually made and shown through Builder.
 * The constructor inflates the layout, finds its views and wires their click handlers, so texts
 * can be set before showing. The view is only attached as content in onCreate, on first show.
 * Builder.show copies the listeners, the optional button texts, the message and the cancelable
 * flag onto a new instance and shows it, and show also resizes the window through DialogUtils.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.utils.simple.DialogUtils;

public class ConfirmDialog extends Dialog {
	
	private View mRootView;
	
	private TextView mCancle;
	private TextView mOk;
	private TextView mMsg;
	
	/**
	 * Only assigned by Builder.show, so an instance built directly still holds null when show
	 * passes it to DialogUtils.
	 */
	private Context mContext;
	
	private OnClickConfirmListener mOnClickConfirmListener;
	private OnClickCancleListener mOnClickCancleListener;
	
	public ConfirmDialog(Context context) {
		this(context,R.style.CustomDialogStyle);
	}
	
	public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public ConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}
	
	protected void init(Context context) {
		mRootView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		initView();
		initListener();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is attached here, on first show; the views found in the constructor already
		// belong to this root.
		setContentView(mRootView);
	}
	
	protected void initView() {
		mCancle = (TextView)mRootView.findViewById(R.id.tv_cancle);
		mOk = (TextView)mRootView.findViewById(R.id.tv_ok);
		mMsg = (TextView)mRootView.findViewById(R.id.tv_msg);
	}
	
	protected void initListener() {
		mCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnClickCancleListener!=null){
					// Cancel notifies before dismissing, while OK below dismisses first and then
					// notifies.
					mOnClickCancleListener.onClickCancle();
				}
				
				ConfirmDialog.this.dismiss();
			}
		});
		
		mOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmDialog.this.dismiss();
				if(mOnClickConfirmListener!=null){
					mOnClickConfirmListener.onClickConfirm();
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// Sized after super.show, so the sizing is applied to the shown window.
		DialogUtils.setDialogWidthSize(mContext, this, 0.75f, 1f);
	}
	
	public void setOnClickConfirmListener(OnClickConfirmListener listener) {
		this.mOnClickConfirmListener = listener;
	}
	
	public void setOnClickCancleListener(OnClickCancleListener listener) {
		this.mOnClickCancleListener = listener;
	}
	
	public void setMsg(String msg) {
		mMsg.setText(msg);
	}
	
	public static interface OnClickConfirmListener {
		void onClickConfirm();
	}
	
	public static interface OnClickCancleListener {
		void onClickCancle();
	}

	public static Builder createBuilder(Context context) {
		return new Builder(context);
	}
	
	public static class Builder {
		private Context mContext;
		
		private OnClickConfirmListener mOnClickConfirmListener;
		private OnClickCancleListener mOnClickCancleListener;
		
		private String mMsg;
		private String mCancleText;
		private String mOkText;
		/**
		 * Defaults to false, so unless it is changed the back key does not dismiss the dialog.
		 */
		private boolean isCancleable = false;
		
		public Builder(Context context) {
			mContext = context;
		}
		
		public Builder setOnClickConfirmListener(OnClickConfirmListener listener) {
			mOnClickConfirmListener = listener;
			return this;
		}
		
		public Builder setOnClickCancleListener(OnClickCancleListener listener) {
			mOnClickCancleListener = listener;
			return this;
		}
		
		public Builder setMsg(String msg) {
			mMsg = msg;
			return this;
		}
		public Builder setCancleText(String text) {
			mCancleText = text;
			return this;
		}
		
		public Builder setOkText(String text) {
			mOkText = text;
			return this;
		}
		
		public Builder setCancleable(boolean isCancleable) {
			this.isCancleable= isCancleable;
			return this;
		}
		
		public ConfirmDialog show() {
			ConfirmDialog dialog = new ConfirmDialog(mContext);
			
			dialog.mContext = mContext;
			dialog.mOnClickConfirmListener= mOnClickConfirmListener;
			dialog.mOnClickCancleListener= mOnClickCancleListener;
			// TextUtils.isEmpty treats null and an empty string alike, and either one keeps the
			// label from the layout.
			if(!TextUtils.isEmpty(mCancleText)){
				dialog.mCancle.setText(mCancleText);
			}
			
			if(!TextUtils.isEmpty(mOkText)){
				dialog.mOk.setText(mOkText);
			}
			dialog.setCancelable(isCancleable);
			// Applied unconditionally, so with no message set the text view shows nothing.
			dialog.setMsg(mMsg);
			dialog.show();
			return dialog;
		}
		
	}
}
