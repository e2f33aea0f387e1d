/*
 * Receives a download's start, percent progress, completion and failure reason.
 */
package com.elnora.update;

public interface OnDownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onFailure(UpdateError error);
}
