/*
 * A dialog with a message and three actions, Cancel, Redownload and Open, built and shown through
 * Builder. The constructor inflates the layout, finds the four views and attaches click handlers,
 * and the view becomes content only in onCreate on first show. Builder.show copies the three
 * listeners, the message, the cancel text and the cancelable flag onto a new instance and shows
 * it. show then resizes the window through DialogUtils. Every action dismisses the dialog. Cancel
 * calls its listener before dismissing, while Redownload and Open call theirs after.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.utils.simple.DialogUtils;

public class DownloadActionDialog extends Dialog {
	
	private View mRootView;
	
	private TextView mCancle;
	private TextView mRedownload;
	private TextView mMsg;
	private TextView mOpen;
	
	/**
	 * Set only by Builder.show, so a dialog constructed directly passes null to DialogUtils when
	 * shown.
	 */
	private Context mContext;
	
	private OnClickRedownloadListener mOnClickRedownloadListener;
	private OnClickCancleListener mOnClickCancleListener;
	private OnClickOpenListener mOnClickOpenListener;
	
	public DownloadActionDialog(Context context) {
		this(context,R.style.CustomDialogStyle);
	}
	
	public DownloadActionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public DownloadActionDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}
	
	protected void init(Context context) {
		mRootView = getLayoutInflater().inflate(R.layout.dialog_download_action, null);
		initView();
		initListener();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is attached here on first show; the views found in the constructor already
		// belong to this root.
		setContentView(mRootView);
	}
	
	protected void initView() {
		mCancle = (TextView)mRootView.findViewById(R.id.tv_cancle);
		mRedownload = (TextView)mRootView.findViewById(R.id.tv_redownload);
		mOpen = (TextView)mRootView.findViewById(R.id.tv_open);
		mMsg = (TextView)mRootView.findViewById(R.id.tv_msg);
	}
	
	protected void initListener() {
		mCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, the button simply closes the dialog.
				if(mOnClickCancleListener!=null){
					mOnClickCancleListener.onClickCancle();
				}
				
				DownloadActionDialog.this.dismiss();
			}
		});
		
		mRedownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismiss is requested before the listener runs; the same order holds for Open
				// below.
				DownloadActionDialog.this.dismiss();
				if(mOnClickRedownloadListener!=null){
					mOnClickRedownloadListener.onClickRedownload();
				}
			}
		});
		
		mOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadActionDialog.this.dismiss();
				if(mOnClickOpenListener!=null){
					mOnClickOpenListener.onClickopen();
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		DialogUtils.setDialogWidthSize(mContext, this, 0.75f, 1f);
	}
	
	
	public void setMsg(String msg) {
		mMsg.setText(msg);
	}
	
	public static interface OnClickRedownloadListener {
		void onClickRedownload();
	}
	
	public static interface OnClickCancleListener {
		void onClickCancle();
	}
	
	public static interface OnClickOpenListener {
		void onClickopen();
	}

	public static Builder createBuilder(Context context) {
		return new Builder(context);
	}
	
	public static class Builder {
		private Context mContext;
		
		private OnClickRedownloadListener mOnClickRedownloadListener;
		private OnClickCancleListener mOnClickCancleListener;
		private OnClickOpenListener mOnClickOpenListener;
		
		/**
		 * Applied by show when set; unset ones keep the layout texts.
		 */
		private String mMsg;
		private String mCancleText;
		/**
		 * Defaults to false, so the shown dialog ignores the back key unless setCancleable(true)
		 * is called.
		 */
		private boolean isCancleable = false;
		
		public Builder(Context context) {
			mContext = context;
		}
		
		public Builder setOnClickOpenListener(OnClickOpenListener listener) {
			mOnClickOpenListener = listener;
			return this;
		}
		
		public Builder setOnClickRedownloadListener(OnClickRedownloadListener listener) {
			mOnClickRedownloadListener = listener;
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
		
		public Builder setCancleable(boolean isCancleable) {
			this.isCancleable= isCancleable;
			return this;
		}
		
		public DownloadActionDialog show() {
			DownloadActionDialog dialog = new DownloadActionDialog(mContext);
			
			dialog.mContext = mContext;
			dialog.mOnClickRedownloadListener= mOnClickRedownloadListener;
			dialog.mOnClickCancleListener= mOnClickCancleListener;
			dialog.mOnClickOpenListener= mOnClickOpenListener;
			// Only null is checked, so an empty string set here still replaces the layout text.
			if(mMsg!=null){
				dialog.setMsg(mMsg);
			}
			if(mCancleText!=null){
				dialog.mCancle.setText(mCancleText);
			}
			dialog.setCancelable(isCancleable);
			// Goes through the overridden show, which also applies the DialogUtils sizing.
			dialog.show();
			return dialog;
		}
		
	}
}
