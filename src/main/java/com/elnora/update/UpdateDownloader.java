/*
 * Streams a URL into a file on an AsyncTask background thread. The start, the percent progress and
 * the outcome reach an OnDownloadListener on the main thread. doInBackground returns null on
 * success. A non-200 status or any exception becomes an UpdateError, which is passed to onFailure.
 */
package com.elnora.update;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk到指定文件；开始、进度和完成在主线程回调
 */
public class UpdateDownloader extends AsyncTask<Void, Integer, UpdateError> {
    private final OnDownloadListener mListener;
    private final String mUrl;
    private final File mFile;

    public UpdateDownloader(OnDownloadListener listener, Context context, String url, File file) {
        this.mListener = listener;
        this.mUrl = url;
        this.mFile = file;
    }

    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected UpdateError doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // A status other than 200 returns before the output file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new UpdateError("下载失败(" + connection.getResponseCode() + ")");
            }
            // getContentLength gives -1 when the server sends no length. Progress then stays 0,
            // equal to lastProgress, so no progress is ever published.
            long total = connection.getContentLength();
            long read = 0;
            int lastProgress = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(mFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    read += len;
                    // The percentage is computed in long so read * 100 cannot overflow for large
                    // files. For example, 4096 of 16384 bytes gives 409600 / 16384 = 25, and only
                    // a changed value is published.
                    int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return null;
        } catch (Exception e) {
            UpdateUtils.log("download failed: " + e);
            return new UpdateError("下载失败，请检查网络");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(UpdateError error) {
        // A null result is the success signal, so any returned UpdateError goes to onFailure
        // instead of onFinish.
        if (error == null) {
            mListener.onFinish();
        } else {
            mListener.onFailure(error);
        }
    }
}
