/*
 * Drives the old Camera API for scanning: startCamera opens the camera, the surface callbacks
 * track whether the preview surface exists, and startPreview runs only when both are ready, in
 * whichever order they arrive. Frames come through a one-shot callback that onPreviewFrame re-arms
 * only after a failed decode, so frames are decoded one at a time. stopCamera clears that callback
 * and releases the camera.
 */
package com.elnora.ydh.agents.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import me.dm7.barcodescanner.core.R;

/**
 * Camera preview under the view finder of merge_camera_preview_view_finder. Preview frames are
 * decoded with ZXing one after another until a code is found; that code goes to the
 * ResultHandler and no further frame is decoded.
 */
public class ZXingScannerView extends FrameLayout implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = "ZXingScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView mSurfaceView;
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();
    private Camera mCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview waits on it.
     */
    private boolean mSurfaceReady;
    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context) {
        super(context);
        inflate(context, R.layout.merge_camera_preview_view_finder, this);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        ((ViewGroup) findViewById(R.id.camera_preview)).addView(mSurfaceView);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        // An already open camera is kept; a second call does not reopen it.
        if (mCamera != null) {
            return;
        }
        try {
            // null when the device has no back camera
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "startCamera: camera unavailable", e);
        }
        startPreview();
    }

    public void stopCamera() {
        if (mCamera != null) {
            // Cleared before release so no further frame reaches onPreviewFrame.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Starts once both the camera and the surface exist, whichever comes last.
     */
    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // On a portrait screen only the shown preview is turned; frames stay landscape,
                // and decode tries the rotated frame itself.
                mCamera.setDisplayOrientation(90);
            }
            mCamera.startPreview();
            // Arms the first frame callback; onPreviewFrame arms each later one.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException e) {
            Log.e(TAG, "startPreview: ", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera stays open, so a new surface can restart the preview through surfaceCreated.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result == null) {
            // No code found, so the next frame is requested; after a hit the callback is not set
            // again and no more frames arrive.
            camera.setOneShotPreviewCallback(this);
        } else if (mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
    }

    /**
     * The frame as the landscape sensor gives it, else turned by 90 degrees: a barcode held across
     * a portrait screen lies across the frame.
     */
    private Result decode(byte[] data, int width, int height) {
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // Only the first width*height bytes, the luminance plane, are copied; the chroma after
            // it is left out.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the frame clockwise into a buffer height wide and width tall: pixel
                    // (x, y) lands at row x, column height-1-y. With width 4 and height 3, (0,0)
                    // goes to index 2 and (3,2) to index 9.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return mMultiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset in finally, so every attempt starts from a reset reader whether it decoded or
            // not.
            mMultiFormatReader.reset();
        }
    }
}
