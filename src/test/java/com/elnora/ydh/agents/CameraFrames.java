package com.elnora.ydh.agents;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Preview frames as Robolectric's camera (640x480, NV21) would hand them over. */
public final class CameraFrames {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private CameraFrames() {
    }

    /** A white frame, with a CODE_128 barcode drawn by ZXing's encoder in the middle when code is not null. */
    public static byte[] frame(String code) throws Exception {
        // NV21 is 640*480 luminance bytes followed by half as many interleaved chroma bytes:
        // 307200 + 153600 = 460800.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        if (code != null) {
            BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 480, 160);
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    if (bars.get(x, y)) {
                        // A 480x160 matrix is centred in the luminance plane: x from (640-480)/2 =
                        // 80, y from (480-160)/2 = 160. Bar pixels are set to 0 (black).
                        frame[(160 + y) * WIDTH + 80 + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /**
     * The camera sees the frame, if a callback waits for one. A real camera drops a one-shot
     * callback before calling it; Robolectric's keeps it.
     */
    public static void show(Camera camera, byte[] frame) {
        // Reads the shadow's private field, so it depends on that field name in Robolectric.
        Camera.PreviewCallback callback = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        if (callback != null) {
            // Cleared before the call, as a real camera does, so the callback may register itself
            // again for the next frame.
            camera.setOneShotPreviewCallback(null);
            callback.onPreviewFrame(frame, camera);
        }
    }

}
