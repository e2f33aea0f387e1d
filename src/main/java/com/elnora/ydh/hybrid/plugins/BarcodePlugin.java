/*
 * Bridges web page requests for barcodes, camera permission and an embedded camera view to the
 * hosting activity. On initialize it becomes the activity's barcode update listener when the
 * activity allows it, and it registers with PluginObserver so activity code can forward permission
 * grants and back events. The getBarcode and requestCameraPermission callbacks are stored and
 * answered with keepCallback set, so later scans, grants and back events reach the same JavaScript
 * callback. onResume registers again and onDestroy clears every reference.
 */
package com.elnora.ydh.hybrid.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.app.PermissionManager;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.activity.scanner.BarcodeScannerActivity;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeListener;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeUpdateListener;
import com.elnora.ydh.hybrid.observer.PluginObserver;
import com.elnora.ydh.hybrid.utils.YDHLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class BarcodePlugin extends CordovaPlugin implements OnBarcodeUpdateListener {
    private static final String TAG = "BarcodePlugin";

    private static final String ACT_BARCODE = "getBarcode";
    private static final String ACT_CAMERA_PERMISSION = "requestCameraPermission";
    private static final String ACT_CAMERA_SHOW = "onShowCamera";
    private static final String ACT_CAMERA_HIDE = "onHideCamera";

    /**
     * Replaced by each getBarcode call; onBarcodeUpdate sends later scans to the most recent one,
     * and while it is null those scans are dropped.
     */
    private CallbackContext mBarcodeCallback;
    private PluginResult mBarcodeResult;

    /**
     * Set by requestCameraPermission; onPermissionGranted and goBack send to it, so a camera
     * permission request must have run before either is called.
     */
    private CallbackContext mCameraCallback;
    private PluginResult mCameraResult;

    private OnBarcodeListener mOnBarcodeListener;
    private PluginObserver mPluginObserver;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        Activity activity = cordova.getActivity();
        // Any other activity leaves the listener null: show and hide then skip the listener call,
        // and no scans are pushed through onBarcodeUpdate.
        if (activity instanceof OnBarcodeListener) {
            mOnBarcodeListener = (OnBarcodeListener) activity;
            mOnBarcodeListener.setOnBarcodeUpdateListener(this);
        }

        mPluginObserver = PluginObserver.getInstance();
        // Key is the simple class name "BarcodePlugin", which PluginObserver callers must pass;
        // the most recently registered instance receives the forwarded calls.
        mPluginObserver.registerPluginListener(BarcodePlugin.class.getSimpleName(), this);
    }

    @Override
    public boolean execute(String action, JSONArray rawArgs, CallbackContext callbackContext) throws JSONException {
        YDHLog.Logd(TAG, "execute: rawArgs:" + rawArgs);
        // Unknown actions return false, which Cordova reports to the page as an invalid action.
        return dispatchAction(action, rawArgs, callbackContext);
    }

    private boolean dispatchAction(String action, JSONArray data, CallbackContext callbackContext) {
        boolean success = false;
        // The callback is stored before the handler runs because getBarcode,
        // requestCameraPermission and their later replies read the field rather than a parameter.
        if (ACT_BARCODE.equals(action)) {
            mBarcodeCallback = callbackContext;
            success = getBarcode(data);
        } else if (ACT_CAMERA_PERMISSION.equals(action)) {
            mCameraCallback = callbackContext;
            success = requestCameraPermission(data);
        } else if (ACT_CAMERA_SHOW.equals(action)) {
            // Show and hide answer immediately through the passed callback and do not keep it.
            success = showCamera(data, callbackContext);
        } else if (ACT_CAMERA_HIDE.equals(action)) {
            success = hideCamera(data, callbackContext);
        }
        return success;
    }

    //是否显示相机
    private boolean showCamera(JSONArray data, CallbackContext callbackContext) {
        boolean success = false;
        try {
            Activity activity = this.cordova.getActivity();
            // Only CordovaMainActivity can show the camera; other hosts get an error reply, yet
            // the method still returns true.
            if (activity instanceof CordovaMainActivity) {
                CordovaArgs cordovaArgs = new CordovaArgs(data);
                // The first argument must be a JSON object, otherwise a JSONException leads to the
                // "display failed" error and a false return; a missing marginTop defaults to 0.
                JSONObject jsonObject = cordovaArgs.getJSONObject(0);
                Log.d(TAG, "showCamera: jsonObject:" + jsonObject);
                if (jsonObject != null) {
                    int marginTop = 0;
                    if (jsonObject.has("marginTop")) {
                        marginTop = jsonObject.getInt("marginTop");
                    }
                    Log.d(TAG, "showCamera: marginTop:" + marginTop);

                    JSONObject cameraInfo = new JSONObject();
                    // getDimension gives pixels as a float and the cast truncates it, e.g. 144dp
                    // at density 2.0 gives 288.
                    int cameraHeight = (int) activity.getResources().getDimension(R.dimen.dimen_144dp);
                    cameraInfo.put("cameraHeight", cameraHeight);
                    // The page gets the camera height before the listener shows the camera at the
                    // given top margin.
                    callbackContext.success(cameraInfo);

                    if (mOnBarcodeListener != null) {
                        mOnBarcodeListener.showCamera(marginTop);
                    }
                }
            } else {
                callbackContext.error("!activity instanceof CordovaMainActivity");
            }
            success = true;
        } catch (JSONException jex) {
            jex.printStackTrace();
            callbackContext.error("相机显示失败");
        }
        return success;
    }

    //是否隐藏相机
    private boolean hideCamera(JSONArray data, CallbackContext callbackContext) {
        // Ignores its arguments and always replies with success, even when no listener is
        // attached.
        if (mOnBarcodeListener != null) {
            mOnBarcodeListener.hideCamera();
        }
        callbackContext.success();
        return true;
    }

    //请求相机权限
    private boolean requestCameraPermission(JSONArray data) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject();
            Activity activity = this.cordova.getActivity();
            // Answers at once with isGranted true or false. When false, it also starts the system
            // request with request code 4 and a rationale formatted with the app name. The outcome
            // arrives later through onPermissionGranted or goBack on the same kept callback.
            if (EasyPermissions.hasPermissions(activity, PermissionManager.PERMISSION_CAMERA)) {
                jsonObject.put("isGranted", true);
            } else {
                jsonObject.put("isGranted", false);
                //请求
                EasyPermissions.requestPermissions(activity, String.format(activity.getString(R.string.rationale_camera), activity.getString(R.string.brand_app_name)), 4, PermissionManager.PERMISSION_CAMERA);
            }

            mCameraResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            mCameraResult.setKeepCallback(true);
            mCameraCallback.sendPluginResult(mCameraResult);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            mCameraCallback.error("跳转页面异常");
        }
        return success;
    }

    //授权权限后回调
    public boolean onPermissionGranted() {
        YDHLog.Logd(TAG, "onPermissionGranted: ");
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isGranted", true);

            mCameraResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            mCameraResult.setKeepCallback(true);
            mCameraCallback.sendPluginResult(mCameraResult);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            mCameraCallback.error("跳转页面异常");
        }
        return success;
    }

    //授权取消或销毁页面
    public boolean goBack() {
        YDHLog.Logd(TAG, "goBack: ");
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goBack", true);

            mCameraResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            mCameraResult.setKeepCallback(true);
            mCameraCallback.sendPluginResult(mCameraResult);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            mCameraCallback.error("销毁页面异常");
        }
        return success;
    }

    //获取条形码
    public boolean getBarcode(JSONArray data) {
        YDHLog.Logd(TAG, "getBarcode: ");
        boolean success = false;
        try {
            Activity activity = this.cordova.getActivity();
            if (activity instanceof BarcodeScannerActivity) {
                String barcode = ((BarcodeScannerActivity) activity).getBarcode();
                success = getBarcodeSuccess(mBarcodeCallback, barcode);
            } else if (activity instanceof CordovaMainActivity) {
                success = true;
            } else {
                mBarcodeCallback.success();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBarcodeCallback.error("获取条形码异常");
        }
        return success;
    }

    //获取条形码后返回
    private boolean getBarcodeSuccess(CallbackContext callbackContext, String barcode) {
        boolean success = false;
        YDHLog.Logd(TAG, "getBarcodeSuccess: barcode:" + barcode + ",callbackContext:" + callbackContext + ",mBarcodeResult:" + mBarcodeResult);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("barcode", barcode);
            mBarcodeResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            mBarcodeResult.setKeepCallback(true);
            callbackContext.sendPluginResult(mBarcodeResult);
            success = true;
        } catch (JSONException jex) {
            jex.printStackTrace();
            YDHLog.Logd(TAG, "getBarcodeSuccess: error");
            callbackContext.error("获取条形码异常");
        }
        return success;
    }

    //--------------------------生命周期---------------------------
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        YDHLog.Logd(TAG, "onPause: ");
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        YDHLog.Logd(TAG, "onResume: ");
        // Back in front, this plugin takes its name back from the plugin of a screen opened over it.
        mPluginObserver.registerPluginListener(BarcodePlugin.class.getSimpleName(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        YDHLog.Logd(TAG, "onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        YDHLog.Logd(TAG, "onStop: ");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YDHLog.Logd(TAG, "onNewIntent: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YDHLog.Logd(TAG, "onDestroy: ");
        // Clearing the callbacks stops later scans or observer calls from reaching a page that is
        // gone.
        mBarcodeCallback = null;
        mBarcodeResult = null;
        mCameraCallback = null;
        mCameraResult = null;
        mOnBarcodeListener = null;
        // Null when onDestroy runs a second time, so unregistering happens at most once.
        if (mPluginObserver != null) {
            // Removes this plugin's own registration only, not a live one under the same name.
            mPluginObserver.unregisterPluginListener(BarcodePlugin.class.getSimpleName(), this);
            mPluginObserver = null;
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        YDHLog.Logd(TAG, "onMessage: id:" + id + ",data:" + data);
        return super.onMessage(id, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        YDHLog.Logd(TAG, "onActivityResult: requestCode:" + requestCode + ",resultCode:" + resultCode);
    }

    @Override
    public void onBarcodeUpdate(String barcode) {
        YDHLog.Logd(TAG, "onBarcodeUpdate: barcode:" + barcode + ",context:" + mBarcodeCallback);
        if (mBarcodeCallback != null) {
            getBarcodeSuccess(mBarcodeCallback, barcode);
        }
    }
}
