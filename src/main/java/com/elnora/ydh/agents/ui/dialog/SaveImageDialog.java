/*
 * A bottom-aligned sheet, built on BaseDialog, that offers to save an image or to cancel. Any
 * click first dismisses it. Only the save row then notifies the listener, and Cancel does nothing
 * more.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnora.ydh.agents.R;

public class SaveImageDialog extends BaseDialog implements View.OnClickListener {

	private TextView saveImage;
	OnSaveImageListener mListener;

	public SaveImageDialog(Context context) {
		super(context);
	}

	public SaveImageDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_save_image;
	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected void initLayout(View layout) {
		// Runs inside BaseDialog's constructor, before this class's own constructor body, so only
		// views found here exist at that point.
		saveImage = (TextView) layout.findViewById(R.id.saveImage);
		saveImage.setOnClickListener(this);
		layout.findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismiss happens for every clicked view, before the id is checked.
		dismiss();
		if (v.getId() == R.id.saveImage) {
			if (mListener != null) {
				mListener.saveImage();
			}
		}else if(v.getId() == R.id.cancel){
			
		}
	}

	
	/**
	 * Sets the save-image listener; with none set, save only closes the
	 * dialog.
	 */
	public void setOnSaveImageListener(OnSaveImageListener listener) {
		mListener = listener;
	}

	/**
	 * 保存图片
	 * 
	 */
	public interface OnSaveImageListener {
		public void saveImage();
	}

}
