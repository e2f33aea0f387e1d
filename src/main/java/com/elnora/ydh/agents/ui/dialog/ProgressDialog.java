/*
 * A dialog in CustomDialogStyle built from dialog_progress; its message can be changed while it
 * shows, and touches outside do not dismiss it.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnora.ydh.agents.R;

/**
 * A spinner with a message, shown while something loads or uploads.
 */
public class ProgressDialog extends Dialog {

    /**
     * Looked up once in the constructor, so setMessage works from construction on.
     */
    private TextView mMsg;

    public ProgressDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_progress);
        mMsg = (TextView) findViewById(R.id.tv_msg);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg) {
        mMsg.setText(msg);
    }
}
