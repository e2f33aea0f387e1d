/*
 * Bridges JavaScript calls from the Cordova web layer to native screens: execute() matches the
 * action name and hands off to one executeXxx method, which starts a login, main, mall, Bluetooth,
 * gesture-password or hybrid page. Most of them queue the screen change on the UI thread and
 * answer the JavaScript callback right away, before that work has run. The static openPageCallback
 * ties openPage to finishPage: openPage stores the JavaScript callback, and a later finishPage
 * (from JavaScript or by a direct public call) answers it once with isDestroy and clears it.
 */
package com.elnora.ydh.hybrid.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.app.AppApplication;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.agents.ui.activity.BluePrintConnectActivity;
import com.elnora.ydh.agents.ui.activity.CordovaLoginActivity;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.activity.OpenMallActivity;
import com.elnora.ydh.agents.ui.activity.gesturepassword.PasswordLockSetActivity;
import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.hybrid.activity.HybridMainActivity;
import com.elnora.ydh.hybrid.impl.GesturePasswordResultInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizUiPlugin extends CordovaPlugin {

    private static final String TAG = "BizUiPlugin";

    private Context context;
    /**
     * Static, so one pending openPage callback is shared by every instance of this plugin; a
     * second openPage replaces the first before it is answered.
     */
    private static CallbackContext openPageCallback;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Keeps the application context rather than the activity, for the UserDataManager and
        // SharedPrefUtils lookups that run later inside UI-thread runnables.
        context=this.cordova.getActivity().getApplicationContext();
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;

        if ("openBluetoothSetting".equals(action)) {
            ret = executeOpenBluetoothSetting(args, callbackContext);
        } else if ("openMainActivity".equals(action)) {
            ret = executeOpenMainActivity(args, callbackContext);
        } else if ("openLoginActivity".equals(action)) {
            ret = executeOpenLoginActivity(args, callbackContext);
        } else if ("finishPage".equals(action)) {
            ret = executeFinishPage(args, callbackContext);
        } else if ("openPage".equals(action)) {
            ret = executeOpenPage(args, callbackContext);
        } else if ("openSetGesturesPassword".equals(action)) {
            ret = executeOpenSetGesturesPassword(args, callbackContext);
        } else if ("freeLogin".equals(action)) {
            ret = executeFreeLogin(args, callbackContext);
        } else {
            // Unknown actions get this error message, and execute returns false to report the
            // action as not handled.
            callbackContext.error("发生异常，请检查API使用是否正确");
            ret = false;
        }

        return ret;
    }

    /**
     * Starts the gesture-password screen and hands the callback to the activity, which must
     * implement GesturePasswordResultInterface and answers it when that screen returns. Otherwise
     * the cast throws and an error is reported instead.
     */
    private boolean executeOpenSetGesturesPassword(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;
        try {
            // The activity start is only queued on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PasswordLockSetActivity.toHereForResult(getActivity());
                }
            });

            ((GesturePasswordResultInterface)getActivity()).onCallback(callbackContext);

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("设置手势密码异常");
            ret = false;
        }
        return ret;
    }


    private boolean executeOpenPage(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;
        // Stored before the arguments are parsed, so finishPage can answer it when the opened page
        // is closed.
        openPageCallback=callbackContext;
        try {
            // Only the first argument is read, and it must be a JSON object; anything else throws
            // and is reported through the catch below.
            CordovaArgs cordovaArgs = new CordovaArgs(args);

            String url = "";
            // Defaults for keys the caller leaves out: for example, with args [{"url":"a.html"}]
            // the page opens with the brand app name as title, background "#eb5447" and visible
            // false.
            String title = getActivity().getString(R.string.brand_app_name);
            String background="#eb5447";
            boolean visible=false;
            boolean haveUrl = cordovaArgs.getJSONObject(0).has("url");
            boolean haveTitle = cordovaArgs.getJSONObject(0).has("title");
            boolean haveVisible = cordovaArgs.getJSONObject(0).has("visible");
            boolean haveBackground = cordovaArgs.getJSONObject(0).has("background");

            if (haveUrl) {
                url = cordovaArgs.getJSONObject(0).getString("url");
            }
            if(haveTitle){
                title=cordovaArgs.getJSONObject(0).getString("title");
            }

            if(haveBackground){
                background=cordovaArgs.getJSONObject(0).getString("background");
            }
            if(haveVisible) {
                visible = cordovaArgs.getJSONObject(0).getBoolean("visible");
            }

            Log.d(TAG, "executeOpenPage   executeSetAccountData: url:" + url);



            // Registers this plugin instance with HybridMainActivity before that activity is
            // started.
            HybridMainActivity.setCallBack(this);
            HybridMainActivity.startLoadUrlActivity(getActivity(), url,title,background,visible);


        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("跳转新页面异常");
            ret = false;
        }
        return ret;
    }

    private boolean executeFreeLogin(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;
        try {
            Activity activity=this.getActivity();
            OpenMallActivity.startOpenMallActivity(activity);
            // The current activity is finished only after the mall activity has been started, so
            // the app is never left with no screen.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("跳转新页面异常");
            ret = false;
        }
        return ret;
    }

    private boolean executeFinishPage(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;
        try {

            Activity activity=getActivity();
            // Only a HybridMainActivity is closed here; any other host activity stays open, yet
            // the stored openPage callback is still answered below.
            if(activity!=null && activity instanceof  HybridMainActivity) {
                    activity.finish();
            }
            finishPage();

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("关闭界面异常");
            ret = false;
        }
        return ret;
    }


    /**
     * Answers the stored openPage callback with {"isDestroy":true} and then clears it, so a second
     * call does nothing until another openPage stores a new callback.
     */
    public void finishPage(){
        try{


            if(openPageCallback!=null) {
                JSONObject data = new JSONObject();
                data.put("isDestroy",true);
                openPageCallback.success(data);
                openPageCallback=null;
            }

        } catch (JSONException e) {
            // should never happen

            e.printStackTrace();
        }


    }

    private boolean executeOpenLoginActivity(JSONArray args, final CallbackContext callbackContext) {
        boolean ret = true;
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing or non-boolean isLogout key is caught below and leaves this false,
                    // so that request counts as a plain switch to login rather than a logout.
                    boolean isLogout=false;
                    try {
                        CordovaArgs cordovaArgs = new CordovaArgs(args);
                        isLogout = cordovaArgs.getJSONObject(0).getBoolean("isLogout");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The flag is written only when it is true; a false request leaves whatever
                    // value was saved earlier.
                    if(isLogout) SharedPrefUtils.getInstance(context).putBoolean("isLogout",isLogout);
                    boolean isLogin=UserDataManager.getInstance(context).isLogin();
                    Log.e(TAG, "groupAccount: login=" + isLogin+",isLogout="+isLogout);
                    // When a user is logged in, the stored account keeps its record but loses the
                    // in-main mark and access token; the group account is dropped only on logout.
                    if(isLogin){ //判断是已经登录状态 清空部分账号数据
                        SharedPrefUtils sharedPrefUtils=SharedPrefUtils.getInstance(context);
                        UserAccountVo userAccountVo=sharedPrefUtils.getObject("userAccountInfo", UserAccountVo.class);
                        if(userAccountVo!=null){
                            userAccountVo.setInMain(false);
                            userAccountVo.setAccessToken(null);
                            if(isLogout) userAccountVo.setGroupAccount(null);
                        }
                        // Written back even when no account object was found, so a null is saved
                        // under the same key.
                        sharedPrefUtils.putObject("userAccountInfo", userAccountVo);
                    }


                    CordovaLoginActivity.startLoginActivity(getActivity());

                    AppApplication.finishAllActivity();


                }
            });

            // Sent at once, before the runnable has run, so JavaScript learns only that the switch
            // was queued.
            callbackContext.success();

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("打开登录界面异常");
            ret = false;
        }
        return ret;
    }

    private boolean executeOpenMainActivity(JSONArray args, CallbackContext callbackContext) {
        boolean ret = false;
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);

            // getString throws when the key is missing, so a call without url ends in the catch
            // block with the generic error; the hasUrl test only matters for a blank value.
            String url = cordovaArgs.getJSONObject(0).getString("url");
            boolean hasUrl = cordovaArgs.getJSONObject(0).has("url");
            if (!hasUrl || StringUtils.isSpace(url)) {
                callbackContext.error("加载的url不能为空");
                // Returns false on purpose, since ret has not yet been set to true.
                return ret;
            }


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The event is posted first so that its subscribers can close their screens
                    // before the main activity opens.
                    BusFactory.getEventBus().post(new FinishActivityEvent());


                    boolean isLogin=UserDataManager.getInstance(context).isLogin();
                    Log.d(TAG, "executeSetAccountData: executeOpenMainActivity:" + isLogin);
                    Log.d(TAG, "executeSetAccountData: url:" + url);

                    // A logged-in user's push data and current user are cleared before the new
                    // main page loads.
                    if(isLogin) {
                        UserDataManager.getInstance(context).clearPush();

                        UserDataManager.getInstance(context).clearCurrentUser();
                    }

                    CordovaMainActivity.toHere(getActivity(), url, null, true);
                    SharedPrefUtils sharedPrefUtils=SharedPrefUtils.getInstance(context);
                    // The url is saved under appMainUrl so it is still available after this call.
                    sharedPrefUtils.putString("appMainUrl",url);



                    UserDataManager.getInstance(context).setInMain(true);
                }
            });

            callbackContext.success();

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("打开app异常");
        }
        return ret;
    }

    private boolean executeOpenBluetoothSetting(JSONArray args, CallbackContext callbackContext) {
        boolean ret = true;


        try {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluePrintConnectActivity.start(getActivity());
                }
            });

            // Success only means the Bluetooth screen start was queued on the UI thread.
            callbackContext.success();

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("打开蓝牙设置界面异常");
            ret = false;
        }
        return ret;
    }


    public Activity getActivity() {
        // All navigation uses the activity that hosts the Cordova web view.
        return this.cordova.getActivity();
    }


}
