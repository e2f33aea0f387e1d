/*
 * Shows a centered dialog that renders an HTML message in a WebView above OK and cancel buttons.
 * The Builder's message reaches the constructor, which calls initView. initView reads webView, so
 * it relies on initLayout having already bound it from R.layout.dialog_webview. Both buttons
 * report to an optional OnCenterClickListner and then dismiss.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.elnora.ydh.agents.R;

public class WebDialog extends BaseDialog implements View.OnClickListener {

    String title;
    String message;

    private WebView webView;

    private Button btnOK, btnCancel;

    public WebDialog(Builder builder) {
        super(builder.context);
        title = builder.title;
        message = builder.message;
        initView();
    }

    public WebDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        title = builder.title;
        message = builder.message;
        initView();
    }

    private void initView() {
        // A null or empty message leaves the WebView unloaded, so it shows nothing.
        if (!TextUtils.isEmpty(message)) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色透明
            // fromHtml decodes entities and drops tags before the result is loaded as HTML. For
            // example, a message holding "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>", and the
            // WebView renders it bold.
            webView.loadDataWithBaseURL(null, Html.fromHtml(message).toString(), "text/html", "UTF-8",null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_webview;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initLayout(View v) {
        btnOK = v.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        webView = v.findViewById(R.id.webView);
        setAnimationStyle(R.style.PopupAnimaFade);
        setCancelableEvent(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unlike SingleDialog, both buttons call the listener first and dismiss afterwards.
        if (id == R.id.btnOK) {
            if (mListener != null) {
                mListener.onConfirm();
            }
            dismiss();
        } else if (id == R.id.btnCancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        }
    }

    /**
     * Stays null until setOnCenterClickListner is called, and until then clicks only dismiss.
     */
    OnCenterClickListner mListener;

    public void setOnCenterClickListner(OnCenterClickListner listener) {
        this.mListener = listener;
    }


    public interface OnCenterClickListner {
        void onConfirm();
        void onCancel();
    }

    /**
     * Only title and message have setters here, and build() passes this Builder to the
     * one-argument constructor.
     */
    public static class Builder {
        String title;
        String message;
        String positive;
        String negative;
        boolean isSingleButton;

        String message2;
        Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

}
