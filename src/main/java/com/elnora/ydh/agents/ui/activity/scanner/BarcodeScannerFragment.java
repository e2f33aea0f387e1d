/*
 * Runs a camera barcode scanner with a manual-entry fallback and reports each result to the host's
 * OnBarcodeListener. Starting and stopping the camera is paired through the isInit flag:
 * initViewFinder runs on resume or when shown, and stopCamera runs on pause or when hidden. The
 * camera opens only once a drawing surface exists, which the hasSurface flag and the SurfaceHolder
 * callbacks coordinate. Decoding is done by a CaptureActivityHandler that reaches back through the
 * CaptureBarCode methods and ends in handleDecode. Camera results and the OK button both finish in
 * the listener call.
 */
package com.elnora.ydh.agents.ui.activity.scanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hugo.android.scanner.BeepManager;
import cn.hugo.android.scanner.CaptureBarCode;
import cn.hugo.android.scanner.ViewfinderView;
import cn.hugo.android.scanner.camera.CameraManager;
import cn.hugo.android.scanner.decode.CaptureActivityHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleFragment;
import com.elnora.ydh.agents.ui.dialog.CenterDialog;
import com.elnora.ydh.agents.utils.simple.LogUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeListener;
import com.elnora.ydh.hybrid.utils.YDHLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class BarcodeScannerFragment extends BaseSimpleFragment implements View.OnClickListener,
        SurfaceHolder.Callback, CaptureBarCode {

    /**
     * tip 第一次传入的提示信息
     * */
    private final static String KEY = "tip";

    private final static String KEY2 = "granted";

    private static final String TAG = "BarcodeScannerFragment";

    private String mTip;
    private TextView mScanTipView;
    private OnBarcodeListener mOnBarcodeListener;

    /**
     * The tip is stored under KEY and read back in onAttach. An empty tip leaves the layout's own
     * text in place, because initListener skips empty values.
     */
    public static BarcodeScannerFragment newInstance(String scanTip) {
        Bundle args = new Bundle();
        args.putString(KEY, scanTip);
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getBarcode(){
        return null;
    }

    /**
     * Returns the trimmed manual entry, or null before initListener has bound the field.
     */
    public String getBarcodeScanner() {
        if (etBarcode == null) {
            return null;
        }
        return etBarcode.getText().toString().trim();
    }

    /**
     * Before the view exists the call is ignored completely: mTip is not updated either, so the
     * argument tip remains in effect.
     */
    public void setScanTip(String scanTip) {
        if (mScanTipView != null) {
            mTip = scanTip;
            mScanTipView.setText(mTip);
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_barcode_scanner;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing OnBarcodeListener receives barcodes; any other host gets
        // nothing.
        if (context instanceof OnBarcodeListener) {
            mOnBarcodeListener = (OnBarcodeListener) context;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTip = arguments.getString(KEY, null);
        }
    }

    @Override
    protected void initListener() {
        editContainer = findViewById(R.id.editContainer);
        etBarcode = (EditText) findViewById(R.id.etBarcode);

        mScanTipView = (TextView) findViewById(R.id.scanTip);
        if (!TextUtils.isEmpty(mTip)) {
            mScanTipView.setText(mTip);
        }

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);


        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivCamera.setOnClickListener(this);

        /* 扫描容器 */
        scannerContainer = findViewById(R.id.scannerContainer);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // The surface is stretched to the full screen height in pixels.
        layoutParams.height = screenHeight ;
        surfaceView.setLayoutParams(layoutParams);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewFinderView);
        ivWrite = (ImageView) findViewById(R.id.ivWrite);
        ivWrite.setOnClickListener(this);
        beepManager = new BeepManager(getActivity());
        // This starts as false because the surface does not exist until surfaceCreated fires.
        hasSurface = false ;
        // The preview height is 144dp minus 9dp, converted to pixels. For example, at density 2.0
        // this gives 288 - 18 = 270 px, which is handed to each new CameraManager.
        previewHeight = (int) (getResources().getDimension(R.dimen.dimen_144dp) - getResources().getDimension(R.dimen.dimen_9dp));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding clears the input and releases the camera; showing again restarts it through the
        // same isInit guard.
        if(hidden){
            requestFocus();
            stopCamera();
        }else{
            initViewFinder();
        }
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        initViewFinder();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    /**
     * The isInit guard makes repeated pause or hide calls tear down only once. The handler is
     * nulled so that the next initCamera builds a fresh one, since it only creates one when the
     * field is null.
     */
    public void stopCamera(){
        if(isInit){
            isInit = false ;
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            if (beepManager != null) {
                beepManager.close();
            }
            if (cameraManager != null) {
                cameraManager.closeDriver();
            }
            // While no surface exists, this fragment is still registered from initViewFinder.
            // Removing it stops a later surfaceCreated from opening the camera while scanning is
            // stopped.
            if (!hasSurface) {
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.removeCallback(this);
            }
        }
    }

    /**
     * This is true between initViewFinder and stopCamera. It makes both calls idempotent when
     * onResume and onHiddenChanged(false) both fire.
     */
    boolean isInit = false ;

    /**
     * Each session gets a new CameraManager. If the surface already exists the camera opens at
     * once; otherwise opening waits for surfaceCreated.
     */
    public void initViewFinder(){
        if(!isInit){
            isInit = true;
            cameraManager = new CameraManager(getActivity());
            cameraManager.setPreviewHeight(previewHeight);
            viewfinderView.setCameraManager(cameraManager);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                initCamera(surfaceHolder);
            } else {
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                surfaceHolder.addCallback(this);
            }
            beepManager.updatePrefs();
            decodeFormats = null;
            characterSet = null;
        }
    }

    /**
     * Marks the surface as present, so the next initViewFinder opens the camera directly instead
     * of waiting for a callback.
     */
    public void resetSurface(){
        hasSurface = true ;
    }

    private void initCamera(SurfaceHolder surfaceHolder){
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Both surfaceCreated and initViewFinder can reach this point; a second call while the
        // camera is open does nothing.
        if (cameraManager.isOpen()) {
            LogUtils.d("initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(getActivity(), this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            showPermissionDeniedDialog();
        } catch (RuntimeException e) {
            showPermissionDeniedDialog();
        }
    }

    private CenterDialog centerDialog;

    private void showPermissionDeniedDialog(){
        // The dialog is built once, formatting the app's brand name into the message, and is then
        // reused on later failures.
        if(centerDialog == null){
            centerDialog = new CenterDialog.Builder(getActivity())
                    .setMessage(String.format(getActivity().getString(R.string.msg_camera_framework_bug), getActivity().getString(R.string.brand_app_name)))
                    .build();
            centerDialog.setOnCenterClickListner(new CenterDialog.OnCenterClickListner() {
                @Override
                public void onConfirm() {
                    inVisibleCamera();
                }
            });
        }
        centerDialog.show();
    }

    private ImageView ivCamera;
    private ImageView ivWrite;
    private Button btnOK;
    private EditText etBarcode;
    private View editContainer;

    private SurfaceView surfaceView;

    private View scannerContainer;
    private ViewfinderView viewfinderView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The trimmed text is sent only if it has content; otherwise a toast is shown and
            // nothing is reported.
            case R.id.btnOK:
                String barcode = etBarcode.getText().toString().trim();
                if (StringUtils.hasText(barcode)) {
                    if (mOnBarcodeListener != null) {
                        mOnBarcodeListener.onBarcodeUpdate(barcode);
                    }
                } else {
                    ToastUtils.showLongToast(getString(R.string.tips_barcode));
                }
                break;

            // These clicks only swap which container is visible; the camera session itself keeps
            // running.
            case R.id.ivWrite:
                inVisibleCamera();
                break;
            case R.id.ivCamera:
                inVisibleWrite();
                break;
        }
    }

    private void inVisibleWrite() {
        if (editContainer.getVisibility() != View.GONE) {
            editContainer.setVisibility(View.GONE);
        }

        if (scannerContainer.getVisibility() != View.VISIBLE) {
            scannerContainer.setVisibility(View.VISIBLE);
        }
    }

    private void inVisibleCamera() {
        // Any earlier entry is cleared so a new code is typed into an empty field.
        etBarcode.setText("");
        if (editContainer.getVisibility() != View.VISIBLE) {
            editContainer.setVisibility(View.VISIBLE);
        }

        if (scannerContainer.getVisibility() != View.GONE) {
            scannerContainer.setVisibility(View.GONE);
        }
        etBarcode.setFocusable(true);
        etBarcode.setFocusableInTouchMode(true);  //设置可获取焦点
        etBarcode.requestFocus();
    }

    /**
     * This is true between surfaceCreated and surfaceDestroyed, or after resetSurface.
     */
    private boolean hasSurface ;
    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;
    private BeepManager beepManager;
    /**
     * These decode settings are handed to the CaptureActivityHandler. decodeHints is never
     * assigned here, so it is always passed as null.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private int previewHeight;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; a repeat callback while the flag is set is
        // ignored.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next initViewFinder registers the callback and waits for a new surface.
        hasSurface = false;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }


    @Override
    public Handler getHandler() {
        // This is null whenever the camera is stopped or failed to open.
        return captureHandler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder(50L);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Results are dropped unless the fragment is user-visible, resumed, visible and showing
        // the scanner container. For example, a code decoded while manual entry is open is
        // ignored.
        boolean userVisibleHint = getUserVisibleHint();
        boolean resumed = isResumed();
        boolean visible = isVisible();
        boolean scannerVisible = false;
        if(scannerContainer != null){
            scannerVisible = scannerContainer.getVisibility() == View.VISIBLE ;
        }
        // The restart is scheduled before the visibility check, so scanning resumes after 1500 ms
        // even when this result is discarded.
        restartPreviewAfterDelay(1500L);
        if(!(userVisibleHint && resumed && visible && scannerVisible)){
            return;
        }
        // ZXing's ResultParser classifies the raw result, and its string form is what gets
        // reported.
        ParsedResult result = ResultParser.parseResult(rawResult);
        String displayStr = result.toString();
        YDHLog.Logd(TAG,"handleDecode: barcode:"+ displayStr);
        onBarcodeUpdate(displayStr);
    }

    /**
     * The device beeps and vibrates, the input field is cleared and refocused, and then the code
     * is forwarded to the host listener.
     */
    public void onBarcodeUpdate(String displayStr) {
        if (beepManager != null) {
            beepManager.playBeepSoundAndVibrate();
        }
        this.requestFocus();
        if(mOnBarcodeListener != null){
            mOnBarcodeListener.onBarcodeUpdate(displayStr);
        }
    }

    public void requestFocus(){
        // The text is cleared immediately, while focus is requested 500 ms later by a runnable
        // posted on the field itself.
        etBarcode.setText("");
        etBarcode.postDelayed(new Runnable() {
            @Override
            public void run() {
                etBarcode.setFocusable(true);
                etBarcode.setFocusableInTouchMode(true);
                etBarcode.requestFocus();
            }
        }, 500L);
    }

    /**
     * 延迟 {@code delayMS} 毫秒后重新开始预览
     *
     * @param delayMS 延迟的毫秒数 */
    public void restartPreviewAfterDelay(long delayMS) {
        // Without a handler no restart is queued, but the viewfinder is still made visible.
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    /** 确保取景框可见 */
    private void resetStatusView() {
        if (viewfinderView.getVisibility() != View.VISIBLE) {
            viewfinderView.setVisibility(View.VISIBLE);
        }
    }

}
