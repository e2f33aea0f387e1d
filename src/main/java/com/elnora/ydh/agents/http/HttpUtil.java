package com.elnora.ydh.agents.http;

import com.elnora.ydh.agents.data.bean.base.MResponse;
import com.elnora.ydh.agents.utils.simple.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * HTTP requests on xUtils. Every result reaches the listener on the main thread together with the
 * caller's request code.
 */
public class HttpUtil {

    private static HttpUtil _instance = null;

    public static HttpUtil getInstance() {
        if (_instance == null) {
            _instance = new HttpUtil();
        }
        return _instance;
    }

    /**
     * GETs the URL (with the params as query parameters, if any) and parses the JSON answer into
     * the given response class. Only an answer with code 200 is a success; network errors, HTTP
     * errors, unreadable JSON and other codes go to onFailed.
     */
    public void get(String url, Map<String, String> params, final int what,
                    final Class<? extends MResponse> clazz, final NetResponseListener listener) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestParams.addQueryStringParameter(param.getKey(), param.getValue());
            }
        }
        x.http().get(requestParams, new ResultCallback<String>(listener, what) {
            @Override
            public void onSuccess(String result) {
                // A null parse result and any code other than CODE_SUCCESS both reach onFailed
                // with the same request code, so callers cannot tell them apart.
                MResponse response = JsonUtils.object(result, clazz);
                if (response != null && response.code == MResponse.CODE_SUCCESS) {
                    // The listener gets the raw MResponse, and callers cast it to the class they
                    // passed in.
                    listener.onSuccess(response, what);
                } else {
                    listener.onFailed(what);
                }
            }
        });
    }

    /**
     * Downloads the URL to savePath, replacing a file already there, and reports the progress.
     */
    public void downLoadFile(String url, String savePath, final int requestCode, final NetDownLoadFileListener listener) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(savePath);
        requestParams.setAutoRename(false);
        x.http().get(requestParams, new ResultCallback<File>(listener, requestCode) {
            @Override
            public void onSuccess(File result) {
                listener.onSuccess(result, requestCode);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is dropped, so listeners see only the bytes received so far.
                listener.onLoading(current, isDownloading, requestCode);
            }
        });
    }

    /**
     * Any error or cancellation is a failure of the request code.
     */
    private abstract static class ResultCallback<T> implements Callback.ProgressCallback<T> {
        private final NetResponseListener listener;
        private final int what;

        ResultCallback(NetResponseListener listener, int what) {
            this.listener = listener;
            this.what = what;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only the stack trace is printed; the listener learns nothing of the cause.
            ex.printStackTrace();
            listener.onFailed(what);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // A cancelled request reaches the listener exactly like an error.
            listener.onFailed(what);
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        /**
         * Empty default, overridden only by the download callback.
         */
        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }
    }

    public interface NetResponseListener {
        void onSuccess(MResponse response, int what);

        void onFailed(int what);
    }

    /**
     * A download answers with the saved file rather than a parsed response.
     */
    public interface NetDownLoadFileListener extends NetResponseListener {
        void onLoading(long current, boolean isDownloading, int requestCode);

        /**
         * Overloads the inherited onSuccess. A download calls only this File version, never the
         * MResponse one.
         */
        void onSuccess(File response, int requestCode);
    }
}
