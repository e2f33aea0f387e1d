/*
 * Answers device queries from the Cordova JavaScript layer: execute() matches the action name to a
 * private handler that builds a JSON reply and sends it through the callback. The handlers cover
 * the device id, a short toast, the network type and the app version with platform. initialize()
 * must run first, because it sets the application context and the ConnectivityManager that the
 * network and version handlers use. Each handler catches its own exceptions, reports a Chinese
 * error message and returns false.
 */
package com.elnora.ydh.hybrid.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elnora.ydh.agents.utils.simple.AndroidUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * This class provides access to device information.
 */
public class DevicePlugin extends CordovaPlugin {

    private static final String APPLE_DEVICE = "Apple";
    private static final String ANDROID_PLATFORM = "Android";
    private static final String IOS_PLATFORM = "IOS";
    private ConnectivityManager cm;
    private TelephonyManager tm;
    /**
     * Request code given to the AfterPermissionGranted annotation on executeGetUuid.
     */
    protected static final int RC_PHONE_STATE = 125;
    private Context context;

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        context=this.cordova.getActivity().getApplicationContext();
        // Cached once here; executeGetNetworkType would fail with a null manager if this had not
        // run.
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);



    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;

        if ("getUuid".equals(action)) {
            ret = executeGetUuid(args, callbackContext);
        } else if ("showToast".equals(action)) {
            ret = executeShowToast(args, callbackContext);
        } else if ("getNetworkType".equals(action)) {
            ret = executeGetNetworkType(args, callbackContext);
        } else if ("getAppVersion".equals(action)) {
            ret = executeGetAppVersion(args, callbackContext);
        } else {
            // Unknown action names get this error, and false tells Cordova the action was not
            // handled.
            callbackContext.error("发生异常，请检查API使用是否正确");
            ret = false;
        }

        return ret;
    }

    private boolean executeGetAppVersion(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;

        try {
            int versionCode = AndroidUtils.getCurrentAppVersionCode(context);
            String versionName = AndroidUtils.getCurrentAppVersionName(context);

            JSONObject data = new JSONObject();

            data.put("platform", getPlatform());
            // The numeric code is sent as a string, for example code 12 becomes "12", so
            // JavaScript receives only string fields.
            data.put("versionCode", String.valueOf(versionCode));
            data.put("versionName", versionName);

            callbackContext.success(data);

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("跳转app版本异常");
            ret = false;
        }
        return ret;
    }

    private boolean executeGetNetworkType(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;
        try {

            // A null value means there is no active network, and the reply is "none".
            NetworkInfo info = cm.getActiveNetworkInfo();
            String conType = "";


            if (info == null) {
                conType = "none";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                //wifi连接
                conType = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                // Subtypes not listed below leave conType empty, as do connections that are
                // neither Wi-Fi nor mobile. For example, HSDPA gives {"result":"3g"} and LTE gives
                // {"result":"4g"}.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        //2g连接
                        conType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        //3g连接
                        conType = "3g";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        conType = "4g";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        conType = "unknown";
                        break;
                    default:
                        break;
                }
            }


            JSONObject data = new JSONObject();

            data.put("result", conType);

            callbackContext.success(data);

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取网络类型异常");
            ret = false;
        }

        return ret;
    }

    private boolean executeShowToast(JSONArray args, CallbackContext callbackContext) {
        boolean ret = false;

        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            // Needs a first argument object that holds a text key; if it is missing, the call ends
            // in the catch block and returns false.
            String text = cordovaArgs.getJSONObject(0).getString("text");
            ToastUtils.showShortToast(text);

            callbackContext.success();

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取弹框发生异常");
        }
        return ret;
    }


    /**
     * 获取设备的唯一编号
     */
    @AfterPermissionGranted(RC_PHONE_STATE)
    @SuppressLint("MissingPermission")
    private boolean executeGetUuid(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;
        try {
            JSONObject data = new JSONObject();
            // Replies with the uuid field set to an empty string; no device identifier is read
            // here.
            data.put("uuid", "");
            callbackContext.success(data);


        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取设备唯一序号异常");
            ret = false;
        }
        return ret;
    }



    public boolean isAppleDevice() {
        // Exact, case-sensitive match with the manufacturer string; any other value counts as
        // Android.
        return Build.MANUFACTURER.equals(APPLE_DEVICE);
    }

    /**
     * Supplies the platform field of the getAppVersion reply.
     */
    public String getPlatform() {
        String platform;
        if (isAppleDevice()) {
            platform = IOS_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
    }


    public Activity getActivity() {
        return this.cordova.getActivity();
    }
}
