/*
 * Shows a centered privacy-consent dialog whose message names a service agreement and a privacy
 * policy, each turned into a tappable link only when its URL was supplied. The Builder collects
 * text and URLs, and build() hands itself to the constructor, which copies them into fields and
 * then calls initView. initView reads msgView, so it relies on initLayout having already bound the
 * views from R.layout.dialog_single. A tap on a link goes through MyURLSpan to WebActivity, while
 * the OK and cancel buttons dismiss the dialog and report to an optional OnCenterClickListner.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.PrivacyContent;
import com.elnora.ydh.agents.ui.activity.WebActivity;

public class SingleDialog extends BaseDialog implements View.OnClickListener {

    String title;
    String message;
    PrivacyContent privacyContent;

    String privacyUrl;
    String privacyUrl2;

    private TextView titleView;
    private TextView msgView;

    private Button btnOK, btnCancel;

    public SingleDialog(Builder builder) {
        super(builder.context);
        title = builder.title;
        message = builder.message;
        privacyUrl = builder.privacyUrl;
        privacyUrl2 = builder.privacyUrl2;
        privacyContent = builder.privacyContent;
        initView();
    }

    /**
     * This constructor copies only title and message, so privacyUrl and privacyUrl2 stay null and
     * initView inserts no link phrase into the text.
     */
    public SingleDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        title = builder.title;
        message = builder.message;
        initView();
    }

    private void initView() {
        // The two emptiness flags choose which phrase goes into the sentence: for example, a
        // service URL with no privacy URL gives urlEmpty false and urlEmpty2 true, so only 《服务协议》
        // is inserted and keyStart2 below comes out -1.
        boolean urlEmpty = TextUtils.isEmpty(privacyUrl);
        boolean urlEmpty2 = TextUtils.isEmpty(privacyUrl2);
        String tips = "欢迎您使用" + mContext.getResources().getString(R.string.brand_app_name) + "！\r\n为了更好地保护您的隐私和信息安全，请您充分阅读" ;
        tips += urlEmpty ? (urlEmpty2 ? "" : "《隐私政策》") : (urlEmpty2 ? "《服务协议》" : "《服务协议》和《隐私政策》") ;
        tips += "的全部内容，同意并接受条款后使用我们的产品和服务。感谢您的信任";
        String keyServer = "《服务协议》";
        // indexOf gives -1 when a phrase was not inserted, and each span below is added only when
        // its start is not -1.
        int keyStart1 = tips.indexOf(keyServer);
        String keyPrivacy = "《隐私政策》";
        int keyStart2 = tips.indexOf(keyPrivacy);

        // This local shadows the message field, so the Builder's message is not used for the text.
        SpannableString message = new SpannableString(tips);
        if (keyStart1 != -1) {
            message.setSpan(new URLSpan(privacyUrl), keyStart1, keyStart1 + keyServer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (keyStart2 != -1) {
            message.setSpan(new URLSpan(privacyUrl2), keyStart2, keyStart2 + keyPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        msgView.setText(message);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());

        //获取text的内容
        CharSequence text = msgView.getText();
        //textView的内容直接返回的是String,我们需要的是Spannable
        if (text instanceof Spannable) {
            int end = text.length();//获取textView内容的长度
            Spannable sp = (Spannable) msgView.getText();//得到它的Spannable
            //这个是获取url地址的span
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // The copy loses all spans through clearSpans and then gets one MyURLSpan per former
            // URLSpan range, so each link range holds only the in-app span.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            //先清除掉所有的span
            ssb.clearSpans();
            for (int i = 0; i < urlSpans.length; i++) {
                URLSpan span = urlSpans[i];
                String url = span.getURL();
                //再重新添加自定义的span
                String title = (sp.getSpanStart(span) == keyStart1 ? "服务协议" : "隐私政策");
                MyURLSpan myURLSpan = new MyURLSpan(url, title);
                ssb.setSpan(myURLSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            msgView.setText(ssb);
        }
    }

    /**
     * Replaces the text with a plain String, which drops the link spans built in initView.
     */
    public void setMessage(String message) {
        msgView.setText(message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_single;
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
        msgView = v.findViewById(R.id.msgView);
        setAnimationStyle(R.style.PopupAnimaFade);
        setCancelableEvent(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK dismisses before calling onConfirm, while cancel calls onCancel before dismissing.
        if (id == R.id.btnOK) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else if (id == R.id.btnCancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        }
    }

    /**
     * Stays null until setOnCenterClickListner is called, and until then the buttons only dismiss.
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
     * A tap opens the URL inside WebActivity with a page title, rather than through the default
     * URLSpan behaviour of handing it to another app.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private String mTitle;

        MyURLSpan(String url, String title) {
            mUrl = url;
            mTitle = title;
        }

        @Override
        public void onClick(View widget) {
            WebActivity.start(mContext, mUrl, mTitle);
        }
    }

    /**
     * Each setter returns this for chaining. URLs left unset stay null and keep their phrase out
     * of the message.
     */
    public static class Builder {
        String title;
        String message;
        Context context;

        PrivacyContent privacyContent;

        String privacyUrl;
        String privacyUrl2;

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

        public Builder setPrivacyUrl(String url) {
            privacyUrl = url;
            return this;
        }
        public Builder setPrivacyUrl2(String url) {
            privacyUrl2 = url;
            return this;
        }

        public Builder setPrivacyContent(PrivacyContent privacyContentBean) {
            this.privacyContent = privacyContentBean;
            return this;
        }

        public SingleDialog build() {
            return new SingleDialog(this);
        }
    }

}
