/*
 * Stand-in for the camera/decode library the project carried (cn.hugo.android.scanner, a ZXing
 * capture fork): the screen that hosts a scan.
 */
package cn.hugo.android.scanner;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.hugo.android.scanner.camera.CameraManager;

import com.google.zxing.Result;

public interface CaptureBarCode {

    CameraManager getCameraManager();

    Handler getHandler();

    ViewfinderView getViewfinderView();

    /** Called each time a new scan starts. */
    void drawViewfinder();

    /**
     * A code was found.
     *
     * @param barcode     grey thumbnail of the frame it was found in
     * @param scaleFactor thumbnail width over frame width
     */
    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
