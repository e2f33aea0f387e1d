// Stand-in for the Matisse image picker fork (com.zhihu.matisse, not served): the options of a pick.
// The system picker honours the media types, the count and the camera; the options of Matisse's
// own grid (countable, thumbnail scale, image engine, original size, toolbar) have no counterpart
// there and are only kept.
package com.zhihu.matisse;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnResultListener;

import java.util.Set;

public final class SelectionCreator {

    /** The options of the pick in progress, read by MatisseActivity. */
    static SelectionCreator pending;

    private final Matisse matisse;
    final Set<MimeType> mimeTypes;
    boolean countable;
    boolean capture;
    CaptureStrategy captureStrategy;
    int maxSelectable = 1;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    float thumbnailScale = 0.5f;
    ImageEngine imageEngine;
    boolean originalEnable;
    int maxOriginalSize = Integer.MAX_VALUE;
    boolean autoHideToolbar;
    OnResultListener onResultListener;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    /**
     * No check here, unlike Matisse, which throws IllegalArgumentException for a value below 1.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Any value is kept here; Matisse throws IllegalArgumentException outside (0.0, 1.0].
     */
    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        this.originalEnable = enable;
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        this.maxOriginalSize = size;
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        this.autoHideToolbar = enable;
        return this;
    }

    public SelectionCreator setOnResultListener(OnResultListener listener) {
        this.onResultListener = listener;
        return this;
    }

    /**
     * Opens the picker; the picks go to the listener and, as the result of requestCode, to the
     * activity that started it (MatisseActivity.EXTRA_RESULT_SELECTION and _PATH).
     */
    public void forResult(int requestCode) {
        pending = this;
        matisse.activity.startActivityForResult(new Intent(matisse.activity, MatisseActivity.class), requestCode);
    }
}
