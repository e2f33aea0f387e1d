/*
 * Cordova fragment inside CordovaMainActivity that loads the activity's URL and, for index pages,
 * writes an instance cookie built from the stored user account before loading. A long press on an
 * image in the web view opens a save dialog, and the dialog calls back into saveImage, which saves
 * the pressed image under the last path segment of its address. The loading listener is static,
 * set by newInstance and shared by every instance, and is told when a page finishes, errors or is
 * reloaded. getUrl casts the host activity, so the fragment depends on being inside
 * CordovaMainActivity.
 */
package com.elnora.ydh.hybrid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.dialog.SaveImageDialog;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.utils.SaveBitmapUtil;

/**
 * 自定义的Fragment，间接继承自CordovaFragment(该类继承自Fragment)
 */
public class CordovaMainFragment extends BaseCordovaFragment implements View.OnLongClickListener, SaveImageDialog.OnSaveImageListener {

    /**
     * Static so newInstance can set it before the fragment is attached; a later newInstance call
     * replaces it for all instances.
     */
    private static OnLoadingListener listener;
    private SaveImageDialog saveImageDialog;


    /**
     * 初始化Fragment
     */
    public static CordovaMainFragment newInstance(OnLoadingListener loadingListener) {
        Bundle args = new Bundle();
        CordovaMainFragment fragment = new CordovaMainFragment();
        // The arguments bundle stays empty; the URL comes from the host activity rather than from
        // arguments.
        fragment.setArguments(args);
        listener = loadingListener;
        return fragment;
    }

    public View getWebView() {
        return appView.getView();
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 将url的地址加载到appView中，appView是从基类继承下来的成员
        String mainUrl = getUrl();
        Log.d(TAG, "onCreateView: mainUrl:" + mainUrl);
        // Cookie handling runs only for URLs containing the index path; any other URL is loaded
        // with whatever cookies the manager already holds.
        if (!TextUtils.isEmpty(mainUrl) && mainUrl.contains("app/index.html")) {
            CookieManager cookieManager = CookieManager.getInstance();
            String indexCookie = cookieManager.getCookie(mainUrl);
            // Three cases: with no cookie at all the instance cookie is written, cookies that
            // already contain ydh_instance are left unchanged, and any other cookie string falls
            // to the else branch, which adds it.
            if (TextUtils.isEmpty(indexCookie) || indexCookie.contains("ydh_instance")) {
                if (TextUtils.isEmpty(indexCookie)) {
                    Log.d(TAG, "onCreateView: cookie  ============");
                    SharedPrefUtils instance = SharedPrefUtils.getInstance(getContext());
                    // The account is read from shared preferences under the "userAccountInfo" key;
                    // a missing account or an empty dbid skips the write.
                    UserAccountVo account = instance.getObject("userAccountInfo", UserAccountVo.class);
                    if (account != null) {
                        String dbid = account.getDbid();
                        long expiresIn = account.getExpiresIn();
                        if (!TextUtils.isEmpty(dbid)) {
                            // One setCookie call sets the cookie with its attributes; the value
                            // comes from the stored account's dbid. expiresIn is passed through
                            // unchanged as a number of seconds; 0 would expire the cookie at once.
                            cookieManager.setCookie(".shop.example", "ydh_instance=" + dbid + "; Path=/; Max-Age=" + expiresIn + "; Domain=.shop.example");
                        }
                    }

                }
            } else {
                Log.d(TAG, "onCreateView: cookie  --------");
                SharedPrefUtils instance = SharedPrefUtils.getInstance(getContext());
                UserAccountVo account = instance.getObject("userAccountInfo", UserAccountVo.class);
                if (account != null) {
                    String dbid = account.getDbid();
                    long expiresIn = account.getExpiresIn();
                    if (!TextUtils.isEmpty(dbid)) {
                        // The split parts are only logged; the cookie written below does not
                        // depend on them.
                        String[] split = indexCookie.split(";");
                        for(String s:split){
                            Log.d(TAG, "onCreateView: cookie  --------s:" + s);
                        }
                        cookieManager.setCookie(".shop.example", "ydh_instance=" + dbid + "; Path=/; Max-Age=" + expiresIn + "; Domain=.shop.example");
                    }
                }
            }
        }

        // The cookie step runs before loadUrl, so the write is issued before the page request
        // starts.
        loadUrl(mainUrl);
        view = appView.getView();
        // The long-click listener sits on the web view itself, so onLongClick receives it as v and
        // can treat it as a WebView.
        view.setOnLongClickListener(this);
        return view;
    }

    /**
     * Does nothing until onCreateView has stored the view.
     */
    public void requestWebFocus() {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    @Override
    protected void onPageFinished() {
        if (listener != null) {
            listener.onLoadingFinish();
        }
    }

    public String getUrl() {
        // The cast throws ClassCastException if the host is any other activity type.
        CordovaMainActivity activity = (CordovaMainActivity) getActivity();
        return activity.getUrl();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUrl(getUrl());
    }

    @Override
    protected void onErrorReload() {
        // An error reload restarts the main activity with the same URL; the null and false are
        // passed to toHere unchanged.
        CordovaMainActivity.toHere(getActivity(), getUrl(), null, false);
    }

    @Override
    public boolean onLongClick(View v) {
        if ((v instanceof WebView)) {
            final WebView webView = (WebView) v;
            final WebView.HitTestResult result = webView.getHitTestResult();
            // Only plain images and images inside links open the dialog; other hits return false,
            // so the web view's own long-press handling runs.
            if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                return false;
            }
            // The dialog is created on the first image press and reused afterwards.
            if (saveImageDialog == null) {
                saveImageDialog = new SaveImageDialog(v.getContext());
                saveImageDialog.setOnSaveImageListener(this);
            }
            saveImageDialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void saveImage() {
        if (view != null) {
            // The hit test is read again at save time, so it reflects the last element touched,
            // which is the long-pressed image unless the page was touched again in between.
            final WebView.HitTestResult result = ((WebView) view).getHitTestResult();
            String imageUrl = result.getExtra();
            // For an image inside a link the extra is the link's target: the web view sends the
            // image's own address, under "url", to this handler, which saves that image instead.
            if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                ((WebView) view).requestImageRef(new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        String src = msg.getData().getString("url");
                        // Example: a src ending in "/img/a.png" gives "a.png" as the file name;
                        // split drops trailing empty strings, so a src ending in "/img/" gives
                        // "img".
                        String[] parts = src.split("/");
                        SaveBitmapUtil.getInstance(view.getContext()).saveImageFile(src, parts[parts.length - 1]);
                        return true;
                    }
                }).obtainMessage());
                return;
            }
            // Plain images use the same rule, the text after the final slash, and any query string
            // stays in the name: an address ending in "/x.jpg?w=2" gives "x.jpg?w=2".
            String[] splitStrings = imageUrl.split("/");
            String imageName = splitStrings[splitStrings.length - 1];
            SaveBitmapUtil instance = SaveBitmapUtil.getInstance(view.getContext());
            instance.saveImageFile(imageUrl, imageName);
        }
    }

    public interface OnLoadingListener {
        void onLoadingFinish();
    }
}
