/*
 * Stand-in for the camera/decode library the project carried (cn.hugo.android.scanner, a ZXing
 * capture fork): the scanner's view finder, drawn by the project's own view finder around the
 * camera manager's framing rectangle.
 */
package cn.hugo.android.scanner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import cn.hugo.android.scanner.camera.CameraManager;
import me.dm7.barcodescanner.core.ViewFinderView;

public final class ViewfinderView extends ViewFinderView {

    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public Rect getFramingRect() {
        return cameraManager != null ? cameraManager.getFramingRect() : super.getFramingRect();
    }

    /**
     * Redraws the view finder after delayMilliseconds.
     */
    public void drawViewfinder(long delayMilliseconds) {
        postInvalidateDelayed(delayMilliseconds);
    }
}
