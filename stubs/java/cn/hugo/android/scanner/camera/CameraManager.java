/*
 * Stand-in for the camera/decode library the project carried (cn.hugo.android.scanner, a ZXing
 * capture fork): opens the back camera on a SurfaceHolder and hands single preview frames to a
 * Handler.
 */
package cn.hugo.android.scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private int previewHeight;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Height in pixels of the part of the preview the user sees; the framing rectangle lies in it.
     */
    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * @throws IOException when the device has no back camera or the preview cannot use the holder;
     *                     Camera.open throws RuntimeException when the camera is refused
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera theCamera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
            if (theCamera == null) {
                throw new IOException("No back camera");
            }
            camera = theCamera;
        }
        camera.setPreviewDisplay(holder);
        // The sensor is landscape: turn the preview upright on a portrait screen.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what: obj the frame data, arg1 and arg2
     * its width and height.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The middle three quarters of the screen width and of the visible preview height.
     */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = previewHeight > 0 ? previewHeight : metrics.heightPixels;
        return new Rect(width / 8, height / 8, width * 7 / 8, height * 7 / 8);
    }
}
