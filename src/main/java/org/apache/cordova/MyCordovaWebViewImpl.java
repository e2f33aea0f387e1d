package org.apache.cordova;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/**
 * A CordovaWebViewImpl that tells the screen hosting it what its engine reports: page started,
 * page finished and page error go to OnKeyDownListener, key events to its onKeyDown (true consumes
 * the key, false leaves it to Cordova), and where Cordova would show its error page for a failed
 * load, OnReloadListener is asked to reload instead.
 * When a page finishes loading, its cookie is kept in SharedPreferences "WebCookie" under "cookie",
 * which uploads and downloads send as their Cookie header.
 */
public class MyCordovaWebViewImpl extends CordovaWebViewImpl {

    public interface OnReloadListener {
        void onReload();
    }

    public interface OnKeyDownListener {
        void onPageStarted();

        void onPageError();

        void onPageFinishedLoading();

        boolean onKeyDown(KeyEvent event);
    }

    /**
     * @param loadingView shown while a page loads and hidden when it finishes or fails; may be null
     */
    public MyCordovaWebViewImpl(CordovaWebViewEngine engine, View loadingView, OnReloadListener onReloadListener) {
        this(engine, loadingView, onReloadListener, null);
    }

    public MyCordovaWebViewImpl(CordovaWebViewEngine engine, View loadingView, OnReloadListener onReloadListener,
                                OnKeyDownListener onKeyDownListener) {
        // The wrapper is what CordovaWebViewImpl sees, so in its init it hands its client to the
        // wrapper rather than to the real engine.
        super(new ListeningEngine(engine, loadingView, onReloadListener, onKeyDownListener));
    }

    /**
     * The engine that was passed in, not the listening one around it.
     */
    @Override
    public CordovaWebViewEngine getEngine() {
        // The cast holds because both constructors pass a ListeningEngine.
        return ((ListeningEngine) engine).engine;
    }

    /**
     * CordovaWebViewImpl gives its own (private) client to the engine in init(); this engine hands the
     * real engine a client that passes each event on to Cordova's client and to the listeners.
     */
    private static class ListeningEngine implements CordovaWebViewEngine {
        private final CordovaWebViewEngine engine;
        private final View loadingView;
        private final OnReloadListener onReloadListener;
        private final OnKeyDownListener onKeyDownListener;

        ListeningEngine(CordovaWebViewEngine engine, View loadingView, OnReloadListener onReloadListener,
                        OnKeyDownListener onKeyDownListener) {
            this.engine = engine;
            this.loadingView = loadingView;
            this.onReloadListener = onReloadListener;
            this.onKeyDownListener = onKeyDownListener;
        }

        @Override
        public void init(CordovaWebView parentWebView, CordovaInterface cordova, final Client client,
                         CordovaResourceApi resourceApi, PluginManager pluginManager,
                         NativeToJsMessageQueue nativeToJsMessageQueue) {
            engine.init(parentWebView, cordova, new Client() {
                @Override
                public Boolean onDispatchKeyEvent(KeyEvent event) {
                    // The listener comes first. True consumes the key so Cordova never sees it,
                    // e.g. for the back key.
                    if (onKeyDownListener != null && onKeyDownListener.onKeyDown(event)) {
                        return true;
                    }
                    // Cordova's answer is returned as is; null leaves the key to the web view's
                    // default handling.
                    return client.onDispatchKeyEvent(event);
                }

                @Override
                public void clearLoadTimeoutTimer() {
                    client.clearLoadTimeoutTimer();
                }

                @Override
                public void onPageStarted(String newUrl) {
                    // Cordova's client is told first, then the loading view and the listener.
                    client.onPageStarted(newUrl);
                    showLoading(true);
                    if (onKeyDownListener != null) {
                        onKeyDownListener.onPageStarted();
                    }
                }

                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                    // With a reload listener, Cordova's error handling (and its error page) is
                    // skipped. The load timeout is still cleared, or it would report a timeout
                    // later.
                    if (onReloadListener == null) {
                        client.onReceivedError(errorCode, description, failingUrl);
                    } else {
                        client.clearLoadTimeoutTimer();
                    }
                    showLoading(false);
                    if (onKeyDownListener != null) {
                        onKeyDownListener.onPageError();
                    }
                    if (onReloadListener != null) {
                        // Called after the loading view is hidden and the error reported, so the
                        // reload starts from a clean state.
                        onReloadListener.onReload();
                    }
                }

                @Override
                public void onPageFinishedLoading(String url) {
                    client.onPageFinishedLoading(url);
                    // After Cordova's client, so the cookie saved is the one after the page
                    // finished.
                    saveCookie(url);
                    showLoading(false);
                    if (onKeyDownListener != null) {
                        onKeyDownListener.onPageFinishedLoading();
                    }
                }

                @Override
                public boolean onNavigationAttempt(String url) {
                    return client.onNavigationAttempt(url);
                }
            }, resourceApi, pluginManager, nativeToJsMessageQueue);
        }

        private void saveCookie(String url) {
            String cookie = CookieManager.getInstance().getCookie(url);
            // getCookie gives null when there is none; then the cookie saved last is kept.
            if (!TextUtils.isEmpty(cookie)) {
                // One app-wide value: each finished page overwrites it, whatever its host.
                engine.getView().getContext().getSharedPreferences("WebCookie", Context.MODE_PRIVATE)
                        .edit().putString("cookie", cookie).apply();
            }
        }

        private void showLoading(boolean loading) {
            if (loadingView != null) {
                // GONE rather than INVISIBLE, so the hidden view takes no space.
                loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public CordovaWebView getCordovaWebView() {
            // The remaining calls go to the real engine unchanged.
            return engine.getCordovaWebView();
        }

        @Override
        public ICordovaCookieManager getCookieManager() {
            return engine.getCookieManager();
        }

        @Override
        public View getView() {
            return engine.getView();
        }

        @Override
        public void loadUrl(String url, boolean clearNavigationStack) {
            engine.loadUrl(url, clearNavigationStack);
        }

        @Override
        public void stopLoading() {
            engine.stopLoading();
        }

        @Override
        public String getUrl() {
            return engine.getUrl();
        }

        @Override
        public void clearCache() {
            engine.clearCache();
        }

        @Override
        public void clearHistory() {
            engine.clearHistory();
        }

        @Override
        public boolean canGoBack() {
            return engine.canGoBack();
        }

        @Override
        public boolean goBack() {
            return engine.goBack();
        }

        @Override
        public void setPaused(boolean value) {
            engine.setPaused(value);
        }

        @Override
        public void destroy() {
            engine.destroy();
        }

        @Override
        public void evaluateJavascript(String js, ValueCallback<String> callback) {
            engine.evaluateJavascript(js, callback);
        }
    }
}
