/*
 * Stand-in for the camera/decode library the project carried (cn.hugo.android.scanner, a ZXing
 * capture fork): runs the preview, decodes preview frames with ZXing core on a decode thread and
 * reports the first code found through CaptureBarCode.handleDecode; the app's R.id.restart_preview
 * message starts the next scan.
 */
package cn.hugo.android.scanner.decode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.hugo.android.scanner.CaptureBarCode;
import cn.hugo.android.scanner.camera.CameraManager;

import com.elnora.ydh.agents.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final String BARCODE_BITMAP = "barcode_bitmap";
    private static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureBarCode captureBarCode;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(Activity activity, CaptureBarCode captureBarCode,
                                  Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                                  String characterSet, CameraManager cameraManager) {
        this.captureBarCode = captureBarCode;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // Without formats ZXing tries every format it knows.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            captureBarCode.handleDecode((Result) message.obj, (Bitmap) bundle.getParcelable(BARCODE_BITMAP),
                    bundle.getFloat(BARCODE_SCALED_FACTOR));
        } else if (message.what == DECODE_FAILED) {
            // Nothing in that frame: decode the next one.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A frame decoded while quitting must not reach the screen.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Only after a result: while a scan runs, frames are already being requested.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            captureBarCode.drawViewfinder();
        }
    }

    private static final class DecodeHandler extends Handler {

        private final Handler captureHandler;
        private final MultiFormatReader multiFormatReader = new MultiFormatReader();

        DecodeHandler(Looper looper, Handler captureHandler, Map<DecodeHintType, Object> hints) {
            super(looper);
            this.captureHandler = captureHandler;
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what != DECODE) {
                return;
            }
            byte[] data = (byte[]) message.obj;
            int width = message.arg1;
            int height = message.arg2;
            // Frames come as the landscape sensor sees them; a barcode held across a portrait
            // screen lies across the frame, so the frame is also tried turned by 90 degrees.
            if (!decode(data, width, height) && !decode(rotate(data, width, height), height, width)) {
                captureHandler.sendEmptyMessage(DECODE_FAILED);
            }
        }

        private boolean decode(byte[] data, int width, int height) {
            // This stub hands the whole preview frame to the reader, unlike ZXing's capture code,
            // which builds its luminance source from just the part of the frame inside the framing
            // rectangle.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            try {
                Result result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                int thumbnailWidth = source.getThumbnailWidth();
                int thumbnailHeight = source.getThumbnailHeight();
                Bundle bundle = new Bundle();
                bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), 0,
                        thumbnailWidth, thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888));
                bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbnailWidth / source.getWidth());
                Message message = Message.obtain(captureHandler, DECODE_SUCCEEDED, result);
                message.setData(bundle);
                message.sendToTarget();
                return true;
            } catch (ReaderException re) {
                return false;
            } finally {
                multiFormatReader.reset();
            }
        }

        /** The luminance plane turned clockwise by 90 degrees. */
        private static byte[] rotate(byte[] data, int width, int height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            return rotated;
        }
    }
}
