/*
 * Bridges web-page calls into native Android features for a Cordova app: execute matches the
 * action name and hands the JSON arguments to one private handler, which replies through the
 * CallbackContext with success or error. Account, store and logout state is written to and read
 * from SharedPrefUtils and UserDataManager, so values set by one action (setAccountData,
 * setStoreInfo, updateToken) are what later getters return. Image, file and attachment transfers
 * use xUtils HTTP with the cookie saved under the WebCookie preferences; uploads run on a worker
 * pool and their progress dialogs are closed on the UI thread. Photo and file uploads keep their
 * callback and URL in static fields, so the code that later finishes them must run after the
 * action that set them.
 */
package com.elnora.ydh.hybrid.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.app.AppApplication;
import com.elnora.ydh.agents.app.PermissionManager;
import com.elnora.ydh.agents.data.bean.Accessory;
import com.elnora.ydh.agents.data.bean.AccessorySo;
import com.elnora.ydh.agents.data.bean.Attachment;
import com.elnora.ydh.agents.data.bean.RegisterUrlVo;
import com.elnora.ydh.agents.data.bean.StoreInfoVo;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.activity.ToolJiaXinInitActivity;
import com.elnora.ydh.agents.ui.dialog.DownloadActionDialog;
import com.elnora.ydh.agents.ui.dialog.ProgressDialog;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.AndroidUtils;
import com.elnora.ydh.agents.utils.simple.CollectionUtils;
import com.elnora.ydh.agents.utils.simple.CommonUtils;
import com.elnora.ydh.agents.utils.simple.HandlerUtils;
import com.elnora.ydh.agents.utils.simple.IntentUtils;
import com.elnora.ydh.agents.utils.simple.JsonUtils;
import com.elnora.ydh.agents.utils.simple.LogUtils;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.agents.utils.simple.ThreadManager;
import com.elnora.ydh.hybrid.activity.CordovaScannerActivity;
import com.elnora.ydh.hybrid.fragment.CordovaMainFragment;
import com.elnora.ydh.hybrid.impl.ScannerResultInterface;
import com.elnora.ydh.hybrid.utils.BitmapUtil;
import com.elnora.ydh.hybrid.utils.MetaValueUtil;
import com.elnora.ydh.hybrid.utils.SaveBitmapUtil;
import com.elnora.ydh.hybrid.utils.UmengSocialShareUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.Glide4Engine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.Luban;

/**
 * Handlers that lack a runtime permission only ask for it through EasyPermissions and return true
 * without sending any result from here, so the page gets no reply to that particular call.
 */
public class BizPlugin extends CordovaPlugin {

    private static final String TAG = "BizPlugin";
    /**
     * Application context taken once in initialize; the preference and user-data helpers below are
     * given this, so they are tied to the application rather than to the current activity.
     */
    private Context context;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Reads the activity through the plugin's cordova field, which Cordova fills in before it
        // calls initialize.
        this.context = this.cordova.getActivity().getApplicationContext();
    }

    /**
     * Dispatches on the exact action string from the JavaScript exec call; several names differ
     * from their handlers, for example getAPPMold runs executeOpenMall, openService runs
     * executeOpenJiaxinService and setGrowingCSData runs executeSetGrowingIO. Handlers that take
     * options read them from the first element of args as a JSON object.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("call".equals(action)) {
            return executeCall(args, callbackContext);
        } else if ("sendMessage".equals(action)) {
            return executeSendMessage(args, callbackContext);
        } else if ("copyText".equals(action)) {
            return executeOnCopyText(args, callbackContext);
        } else if ("saveImage".equals(action)) {
            return executeSaveImage(args, callbackContext);
        } else if ("shareContent".equals(action)) {
            return executeShareContent(args, callbackContext);
        } else if ("scanCode".equals(action)) {
            return executeScanCode(args, callbackContext);
        } else if ("uploadImages".equals(action)) {
            return executeUpLoadImages(args, callbackContext);
        } else if ("orderBluetoothPrint".equals(action)) {
            return executeOrderBluetoothPrint(args, callbackContext);
        } else if ("setAccountData".equals(action)) {
            return executeSetAccountData(args, callbackContext);
        } else if ("setStoreInfo".equals(action)) {
            return executeSetStoreInfo(args, callbackContext);
        } else if ("getLogoutData".equals(action)) {
            return executeGetLogoutData(args, callbackContext);
        } else if ("getStoreInfo".equals(action)) {
            return executeGetStoreInfo(args, callbackContext);
        } else if ("updateToken".equals(action)) {
            return executeUpdateToken(args, callbackContext);
        } else if ("getAccountData".equals(action)) {
            return executeGetAccountData(args, callbackContext);
        } else if ("toDownloadAttachment".equals(action)) {
            return executeToDownloadAttachment(args, callbackContext);
        } else if ("onAttachmentListStatus".equals(action)) {
            return executeOnAttachmentListStatus(args, callbackContext);
        } else if ("uploadFile".equals(action)) {
            return executeUpLoadFile(args, callbackContext);
        } else if ("getGesturePasswordStatus".equals(action)) {
            return executeGetGesturePasswordStatus(args, callbackContext);
        } else if ("getChannelValue".equals(action)) {
            return executeGetChannelValue(args, callbackContext);
        } else if ("uploadTakePicture".equals(action)) {
            return executeUploadTakePicture(args, callbackContext);
        } else if ("openService".equals(action)) {
            return executeOpenJiaxinService(args, callbackContext);
        } else if ("setGrowingCSData".equals(action)) {
            return executeSetGrowingIO(args, callbackContext);
        } else if ("evokeKeyboard".equals(action)) {
            return executeEvokeKeyboard(args, callbackContext);
        } else if ("getBrandDbid".equals(action)) {
            return executeGetBrandDbid(args, callbackContext);
        } else if ("openBrowser".equals(action)) {
            return executeBrowser(args, callbackContext);
        } else if ("getAPPMold".equals(action)) {
            return executeOpenMall(args, callbackContext);
        } else if ("launchMiniProgram".equals(action)) {
            return launchMiniProgram(args, callbackContext);
        } else {
            // Any unrecognised action is answered with an error and reported as unhandled by
            // returning false, so a misspelt action name from the page ends here.
            callbackContext.error("发生异常，请检查API使用是否正确");
            return false;
        }
    }

    /**
     * Requires userName and miniprogramType in the options object and treats path as optional,
     * passing null when it is absent; missing required keys are reported one at a time, userName
     * first. Success is sent as soon as UmengSocialShareUtil.launchMiniProgram returns.
     */
    private boolean launchMiniProgram(JSONArray args, CallbackContext callbackContext) {
        CordovaArgs cordovaArgs = new CordovaArgs(args);
        try {
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            boolean hasUserName = jsonObject.has("userName");
            boolean hasMiniprogramType = jsonObject.has("miniprogramType");

            if (!hasUserName) {
                callbackContext.error("请传入userName");
                return false;
            }
            if (!hasMiniprogramType) {
                callbackContext.error("请传入miniprogramType");
                return false;
            }

            String userName = jsonObject.getString("userName");

            String path = null;
            if (jsonObject.has("path")) {
                path = jsonObject.getString("path");
            }

            // getInt accepts a number or a numeric string and throws JSONException otherwise,
            // which lands in the catch and is reported as the launch error.
            int miniprogramType = jsonObject.getInt("miniprogramType");

            Activity activity = getActivity();

            UmengSocialShareUtil.launchMiniProgram(activity,userName,path,miniprogramType);

            callbackContext.success();

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("打开小程序异常");
        }
        return true;
    }

    /**
     * Ignores its arguments and answers with a fixed object whose type field is the string 3;
     * changing that constant changes what the page receives for getAPPMold.
     */
    private boolean executeOpenMall(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "3");
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("打开浏览器异常");
        }
        return true;
    }

    /**
     * Opens the url option with an ACTION_VIEW intent so the system picks a handler for it; the
     * string goes to Uri.parse as given. When no activity is attached the intent is skipped, yet
     * success is still reported.
     */
    private boolean executeBrowser(JSONArray args, CallbackContext callbackContext) {
        CordovaArgs cordovaArgs = new CordovaArgs(args);
        try {
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            boolean hasUrl = jsonObject.has("url");
            if (!hasUrl) {
                callbackContext.error("请传入url");
                return false;
            }
            String url = jsonObject.getString("url");
            Activity activity = getActivity();
            if (activity != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
            callbackContext.success("打开浏览器成功");
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("打开浏览器异常");
        }
        return true;
    }

    /**
     * Builds the brand identifier from the brand_dbid integer resource, turned into a string by
     * concatenation, and pairs it with a fixed groupType of 0; the page receives both as strings.
     */
    private boolean executeGetBrandDbid(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brandDbid", getActivity().getResources().getInteger(R.integer.brand_dbid) + "");
            jsonObject.put("groupType", "0");
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("获取dbid失败");
        }
        return false;
    }

    /**
     * inputType is optional and is only logged and echoed back in the success result, null when
     * absent; it does not change which keyboard is shown. The keyboard is requested for the main
     * fragment's web view only when the host is CordovaMainActivity with a fragment present;
     * otherwise nothing is shown but success is still sent.
     */
    private boolean executeEvokeKeyboard(JSONArray args, CallbackContext callbackContext) {
        CordovaArgs cordovaArgs = new CordovaArgs(args);
        String type = null;
        try {
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            boolean hasInputType = jsonObject.has("inputType");
            if (hasInputType) {
                type = jsonObject.getString("inputType");
            }
            Log.d(TAG, "executeEvokeKeyboard: inputType:" + type);
            Activity activity = getActivity();
            if (activity instanceof CordovaMainActivity) {
                CordovaMainActivity mainActivity = (CordovaMainActivity) activity;
                CordovaMainFragment webViewFragment = mainActivity.getWebViewFragment();
                if (webViewFragment != null) {
                    InputMethodManager inputManager =
                            (InputMethodManager) mainActivity.
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(webViewFragment.getWebView(), 0);
                }
            }

            callbackContext.success(type);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "executeEvokeKeyboard: 调用键盘失败:");
            callbackContext.error("调用键盘失败");
        }
        return false;
    }

    /**
     * Only checks that the first argument is a JSON object and then reports success; the object's
     * contents are not read or stored anywhere in this handler.
     */
    private boolean executeSetGrowingIO(JSONArray args, CallbackContext callbackContext) {
        CordovaArgs cordovaArgs = new CordovaArgs(args);
        try {
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            callbackContext.success();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("迁移用户属性异常");
        }
        return false;
    }

    /**
     * Takes the channel name from the UMENG_CHANNEL manifest meta-data, looks it up in the map
     * from MetaValueUtil.getChannelData and returns that entry's channel ID and name.
     */
    private boolean executeGetChannelValue(JSONArray args, CallbackContext callbackContext) {
        try {
            String channelStr = AndroidUtils.getMetaValue(getActivity(), "UMENG_CHANNEL");
            Map<String, RegisterUrlVo> channelData = MetaValueUtil.getChannelData();
            RegisterUrlVo registerUrlVo = channelData.get(channelStr);
            JSONObject jsonObject = new JSONObject();
            // When the channel has no entry in the map, a fixed default ID and name are sent
            // instead, so the page receives both fields either way.
            if (registerUrlVo == null) {
                jsonObject.put("channelID", "610100100010100001");
                jsonObject.put("channelName", "dinghuo123");
            } else {
                jsonObject.put("channelID", registerUrlVo.getChannelID());
                jsonObject.put("channelName", registerUrlVo.getChannelName());
            }
            callbackContext.success(jsonObject);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取渠道值异常");
        }
        return false;
    }

    /**
     * Maps the stored lock state to a three-value string: -1 when no gesture password text is
     * stored, otherwise 1 if the lock is enabled and 0 if it is disabled. The password is checked
     * before the enable flag, so an enabled flag without a stored password still yields -1.
     */
    private boolean executeGetGesturePasswordStatus(JSONArray args, CallbackContext callbackContext) {
        try {
            UserDataManager userDataManager = UserDataManager.getInstance(context);
            String lockPassword = userDataManager.getLockPassword();
            String gestureStatus = "";
            if (StringUtils.hasText(lockPassword)) {
                //设置了手势密码
                boolean lockEnable = userDataManager.isLockEnable();
                if (lockEnable) {
                    LogUtils.d("已启用密码锁，则显示已启用");
                    gestureStatus = "1";
                } else {
                    LogUtils.d("未启用密码锁，则显示未启用");
                    gestureStatus = "0";
                }
            } else {
                LogUtils.d("未设置密码锁密码，显示未设置");
                gestureStatus = "-1";
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gestureStatus", gestureStatus);
            callbackContext.success(jsonObject);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取手势密码异常");
        }
        return false;
    }

    // accessToken:
    // accountType:
    // expiresIn:xxx
    // userName:xxx
    // dbid:xxx
    private boolean executeSetAccountData(JSONArray args, CallbackContext callbackContext) {
        // Saves the login that the web page reports as a UserAccountVo under the userAccountInfo
        // preference key. Required keys are checked in a fixed order, userName, accessToken,
        // accountType, then expiresIn, and the first one missing or blank ends the call with its
        // own error, so a payload lacking both userName and accessToken reports only userName.
        try {
            SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(context);
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            boolean hasAccessToken = cordovaArgs.getJSONObject(0).has("accessToken");
            boolean hasExpiresIn = cordovaArgs.getJSONObject(0).has("expiresIn");
            boolean hasAccountType = cordovaArgs.getJSONObject(0).has("accountType");
            boolean hasUserName = cordovaArgs.getJSONObject(0).has("userName");
            boolean hasDbid = cordovaArgs.getJSONObject(0).has("dbid");
            boolean hasIsExperience = cordovaArgs.getJSONObject(0).has("isExperience");
            boolean hasGroupAccount = cordovaArgs.getJSONObject(0).has("groupAccount");

            if (!hasUserName) {
                callbackContext.error("请传入userName");
                return false;
            }
            String userName = cordovaArgs.getJSONObject(0).getString("userName");
            if (StringUtils.isSpace(userName)) {
                callbackContext.error("userName不能为空");
                return false;
            }

            if (!hasAccessToken) {
                callbackContext.error("请传入accessToken");
                return false;
            }

            String accessToken = cordovaArgs.getJSONObject(0).getString("accessToken");
            Log.d(TAG, "executeSetAccountData: accessToken received");
            if (StringUtils.isSpace(accessToken)) {
                callbackContext.error("accessToken不能为空");
                return false;
            }

            if (!hasAccountType) {
                callbackContext.error("请传入accountType");
                return false;
            }

            String accountType = cordovaArgs.getJSONObject(0).getString("accountType");
            if (StringUtils.isSpace(accountType)) {
                callbackContext.error("accountType不能为空");
                return false;
            }

            if (!hasExpiresIn) {
                callbackContext.error("请传入expiresIn");
                return false;
            }
            // expiresIn must be a non-zero number; getLong also accepts numeric strings, and a
            // value that cannot be read as a number throws and is reported by the catch as a
            // general failure.
            Long expiresIn = cordovaArgs.getJSONObject(0).getLong("expiresIn");
            if (expiresIn == null || expiresIn == 0) {
                callbackContext.error("expiresIn值无效");
                return false;
            }

            // isExperience defaults to false and dbid to an empty string when absent, so payloads
            // without them still produce a complete record.
            boolean isExperience = false;
            if (hasIsExperience) {
                isExperience = cordovaArgs.getJSONObject(0).getBoolean("isExperience");
            }
            String dbId = "";
            if (hasDbid) {
                dbId = cordovaArgs.getJSONObject(0).getString("dbid");
            }

            // When the page sends no groupAccount, the value from the previously stored account is
            // carried over, so a later login without the key keeps it; with no stored account it
            // becomes empty.
            String groupAccountStr;
            if (hasGroupAccount) {
                groupAccountStr = cordovaArgs.getJSONObject(0).getString("groupAccount");
            } else {
                UserAccountVo userAccountVoGa = sharedPrefUtils.getObject("userAccountInfo", UserAccountVo.class);
                if (userAccountVoGa != null) {
                    groupAccountStr = userAccountVoGa.getGroupAccount();
                } else {
                    groupAccountStr = "";
                }
            }
            Log.d(TAG, "executeSetAccountData: groupAccount:" + groupAccountStr);

            UserAccountVo userAccountVo;
            // In experience mode the login name already held by UserDataManager is stored
            // alongside the page's userName, through the constructor that takes the extra name
            // first; the normal path stores only the page's values. Both record the current time
            // as the start of the token lifetime.
            if (isExperience) {
                UserDataManager manager = UserDataManager.getInstance(AppApplication.getAppApplication());
                String loginName = manager.getUserName();
                boolean isExpe = manager.isExperience();
                Log.d(TAG, "executeSetAccountData: isExperience: " + " isExpe:" + isExpe + ",loginName:" + loginName);
                userAccountVo = new UserAccountVo(loginName, userName, expiresIn, accessToken, accountType, System.currentTimeMillis(), dbId, isExperience);
            } else {
                userAccountVo = new UserAccountVo(userName, expiresIn, accessToken, accountType, System.currentTimeMillis(), dbId, isExperience);
            }
            userAccountVo.setGroupAccount(groupAccountStr);

            // inMain is a one-shot preference flag: if set, it is cleared here and moved onto the
            // new account record, so only the first login saved after it was set carries it.
            boolean inMain = sharedPrefUtils.getBoolean("inMain", false);
            if (inMain) {
                sharedPrefUtils.putBoolean("inMain", false);
                userAccountVo.setInMain(true);
            }

            // Clears the logout flag before saving, so getLogoutData reports false once a new
            // login has been stored.
            sharedPrefUtils.putBoolean("isLogout", false);
            Log.d(TAG, "executeSetAccountData: " + "====:accessToken saved");
            sharedPrefUtils.putObject("userAccountInfo", userAccountVo);
            callbackContext.success("获取登录信息成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取登录信息异常");
        }
        return false;
    }

    /**
     * Stores groupType and subDbid as a StoreInfoVo under setStoreInfo; both are optional and
     * become null when absent, so each call replaces the whole record rather than merging with the
     * previous one.
     */
    private boolean executeSetStoreInfo(JSONArray args, CallbackContext callbackContext) {
        try {
            SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(context);
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            boolean hasGroupType = cordovaArgs.getJSONObject(0).has("groupType");
            boolean hasSubDbid = cordovaArgs.getJSONObject(0).has("subDbid");

            String groupType = null;
            if (hasGroupType) {
                groupType = cordovaArgs.getJSONObject(0).getString("groupType");
            }
            Log.d(TAG, "executeSetStoreInfo: groupType:" + groupType);

            String subDbid = null;
            if (hasSubDbid) {
                subDbid = cordovaArgs.getJSONObject(0).getString("subDbid");
            }
            Log.d(TAG, "executeSetStoreInfo:subDbid:" + subDbid);

            StoreInfoVo storeInfoVo = new StoreInfoVo(groupType, subDbid);
            sharedPrefUtils.putObject("setStoreInfo", storeInfoVo);
            callbackContext.success("设置店铺信息成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("设置店铺信息异常");
        }
        return false;
    }

    /**
     * Reports the isLogout preference, defaulting to false when it was never written;
     * setAccountData resets it to false, and nothing in this class sets it to true.
     */
    private boolean executeGetLogoutData(JSONArray args, CallbackContext callbackContext) {
        try {
            SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(context);
            boolean isLogout = sharedPrefUtils.getBoolean("isLogout", false);
            Log.d(TAG, "getLogoutData: isLogout=" + isLogout);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isLogout", isLogout);
            callbackContext.success(jsonObject);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取店铺信息异常");
        }
        return false;
    }

    /**
     * Reads back the record saved by setStoreInfo; with nothing saved, both values stay null.
     */
    private boolean executeGetStoreInfo(JSONArray args, CallbackContext callbackContext) {
        try {
            SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(context);
            StoreInfoVo storeInfoVo = sharedPrefUtils.getObject("setStoreInfo", StoreInfoVo.class);
            String groupType = null;
            String subDbid = null;
            if (storeInfoVo != null) {
                groupType = storeInfoVo.getGroupType();
                subDbid = storeInfoVo.getSubDbid();
            }
            Log.d(TAG, "executeGetStoreInfo: groupType=" + groupType + ",subDbid=" + subDbid);

            JSONObject jsonObject = new JSONObject();
            // org.json removes a key whose value is put as null, so a missing groupType or subDbid
            // is absent from the reply rather than sent as null.
            jsonObject.put("groupType", groupType);
            jsonObject.put("subDbid", subDbid);
            callbackContext.success(jsonObject);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取店铺信息异常");
        }
        return false;
    }

    /**
     * Refreshes only the token part of the stored account: accessToken and expiresIn are required,
     * and the start time is reset to now so the new lifetime is measured from this call, while
     * every other field of the saved record is kept. Without a stored account it fails, so
     * setAccountData must have run first.
     */
    private boolean executeUpdateToken(JSONArray args, CallbackContext callbackContext) {
        try {
            SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(context);
            UserAccountVo userAccountVo = sharedPrefUtils.getObject("userAccountInfo", UserAccountVo.class);
            if (userAccountVo == null) {
                callbackContext.error("token更新失败");
            } else {
                CordovaArgs cordovaArgs = new CordovaArgs(args);
                boolean hasAccessToken = cordovaArgs.getJSONObject(0).has("accessToken");
                if (!hasAccessToken) {
                    callbackContext.error("请传入accessToken");
                } else {
                    boolean hasExpiresIn = cordovaArgs.getJSONObject(0).has("expiresIn");
                    if (!hasExpiresIn) {
                        callbackContext.error("请传入expiresIn");
                    } else {
                        String accessToken = cordovaArgs.getJSONObject(0).getString("accessToken");
                        Long expiresIn = cordovaArgs.getJSONObject(0).getLong("expiresIn");
                        userAccountVo.setAccessToken(accessToken);
                        userAccountVo.setExpiresIn(expiresIn);
                        userAccountVo.setStartTime(System.currentTimeMillis());
                        sharedPrefUtils.putObject("userAccountInfo", userAccountVo);
                        callbackContext.success("token更新成功");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("token更新失败");
        }
        return false;
    }

    /**
     * Returns the account as UserDataManager reports it, with expiresIn converted from the full
     * lifetime to the seconds still left.
     */
    private boolean executeGetAccountData(JSONArray args, CallbackContext callbackContext) {
        try {
            UserDataManager manager = UserDataManager.getInstance(AppApplication.getAppApplication());
            String accessToken = manager.getAccessToken();
            String userName = manager.getUserName();
            String accountType = manager.getAccountType();
            long startTime = manager.getStartTime();
            long expiresIn = manager.getExpiresIn();
            boolean experience = manager.isExperience();
            String groupAccount = manager.getGroupAccount();
            Log.d(TAG, "executeGetAccountData : groupAccount:" + groupAccount);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("userName", userName);
            jsonObject.put("accountType", accountType);
            jsonObject.put("isExperience", experience);
            jsonObject.put("groupAccount", groupAccount);

            // startTime is in milliseconds while expiresIn is treated as seconds, so the elapsed
            // time is divided by 1000 before subtracting. For example a token stored 120000 ms ago
            // with expiresIn 7200 gives elapsed 120 and remaining 7080; one stored 8000 s ago
            // gives -800, which is clamped to 0.
            long current = System.currentTimeMillis();
            long elapsedSeconds = (current - startTime) / 1000;
            long remainingExpiresIn = expiresIn - elapsedSeconds;
            if (remainingExpiresIn <= 0) {
                remainingExpiresIn = 0;
            }

            // Caps the result at the full lifetime: if the clock has moved back so that startTime
            // lies in the future, elapsed is negative, e.g. -60 with expiresIn 7200 would give
            // 7260, which becomes 7200.
            remainingExpiresIn = Math.min(remainingExpiresIn, expiresIn);

            jsonObject.put("expiresIn", remainingExpiresIn);
            callbackContext.success(jsonObject);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取token失败");
        }
        return false;
    }

    /**
     * Requires a non-blank orderNum and hands the callback to
     * CordovaMainActivity.onBluetoothPrint, which is then responsible for answering the page; this
     * method sends nothing on success.
     */
    private boolean executeOrderBluetoothPrint(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            String orderNum = jsonObject.getString("orderNum");
            if (!StringUtils.hasText(orderNum)) {
                callbackContext.error("订单号为空");
                return false;
            }
            // The cast expects the host to be CordovaMainActivity; any other host throws
            // ClassCastException, which the catch turns into the print error.
            CordovaMainActivity cordovaMainActivity = (CordovaMainActivity) getActivity();
            cordovaMainActivity.onBluetoothPrint(orderNum, callbackContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("订单打印异常");
        }
        return false;
    }

    /**
     * Request code that executeScanCode passes to CordovaScannerActivity.start.
     */
    public static final int SCAN_QR_CODE = 1031;

    /**
     * Starts the scanner and leaves the callback with the scanner flow; this method sends no
     * result itself on success.
     */
    private boolean executeScanCode(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            // type is read only through getString, which makes the key mandatory: a payload
            // without it throws and is answered with the scan error before any scanner starts.
            String type = jsonObject.getString("type");

            // The callback is registered with a ScannerResultInterface host before the permission
            // check, so it is handed over even when only a permission request follows.
            if (cordova.getActivity() instanceof ScannerResultInterface) {
                ((ScannerResultInterface) (cordova.getActivity())).onScannerResultCallback(callbackContext);
            }

            // With the camera permission, the scanner activity receives the callback directly
            // together with SCAN_QR_CODE as its request code.
            if (EasyPermissions.hasPermissions(cordova.getActivity(), PermissionManager.PERMISSION_CAMERA)) {
                CordovaScannerActivity.start(cordova.getActivity(), callbackContext, SCAN_QR_CODE);
            } else {
                // The rationale text is formatted with the app name; 7 is the request code given
                // to EasyPermissions for this camera request.
                EasyPermissions.requestPermissions(cordova.getActivity(), String.format(getActivity().getString(R.string.rationale_camera),
                        getActivity().getString(R.string.brand_app_name)), 7, PermissionManager.PERMISSION_CAMERA);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("扫码异常");
        }
        return false;
    }

    /**
     * url, title, content and image are all required and read before anything is shown, so a
     * missing one ends in the share error; platforms is optional and defaults to an empty string.
     * No result is sent after the share board is opened.
     */
    private boolean executeShareContent(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            String url = cordovaArgs.getJSONObject(0).getString("url");
            String title = cordovaArgs.getJSONObject(0).getString("title");
            String content = cordovaArgs.getJSONObject(0).getString("content");
            String image = cordovaArgs.getJSONObject(0).getString("image");
            String platforms = "";
            boolean hasPlatforms = cordovaArgs.getJSONObject(0).has("platforms");
            if (hasPlatforms) {
                platforms = cordovaArgs.getJSONObject(0).getString("platforms");
            }
            UmengSocialShareUtil.shareContentHasBoard(getActivity(), title, content, image, url, platforms);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("分享内容异常");
        }
        return false;
    }

    /**
     * Saves the image at url through SaveBitmapUtil and reports success as soon as saveImageFile
     * returns.
     */
    private boolean executeSaveImage(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            SaveBitmapUtil instance = SaveBitmapUtil.getInstance(context);
            String url = cordovaArgs.getJSONObject(0).getString("url");
            boolean hasName = cordovaArgs.getJSONObject(0).has("name");
            if (hasName) {
                String name = cordovaArgs.getJSONObject(0).getString("name");
                instance.saveImageFile(url, name);
            } else {
                // Without a name the file is named from the current time in milliseconds plus
                // .jpg, so a time of 123456 gives 123456.jpg and saves made in different
                // milliseconds get different names.
                instance.saveImageFile(url, System.currentTimeMillis() + ".jpg");
            }
            callbackContext.success();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("保存图片异常");
        }
        return false;
    }

    /**
     * Places copyText on the system clipboard as plain text labelled Copy Text; text that
     * StringUtils.isSpace treats as blank is refused before the clipboard is touched.
     */
    private boolean executeOnCopyText(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            String copyText = jsonObject.getString("copyText");

            if (StringUtils.isSpace(copyText)) {
                callbackContext.error("复制文本为空");
                return false;
            }

            ClipboardManager mClipboardManager = (ClipboardManager) (getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
            //创建ClipData并设置内容
            ClipData mClipData = ClipData.newPlainText("Copy Text", copyText);
            //把ClipData内容设置给系统剪贴板
            mClipboardManager.setPrimaryClip(mClipData);
            callbackContext.success();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("复制文本异常");
        }
        return false;
    }

    /**
     * Sending messages is not supported: every call is answered with an error, yet true is
     * returned so Cordova treats the action as handled.
     */
    private boolean executeSendMessage(JSONArray args, CallbackContext callbackContext) {
        try {
            callbackContext.error("不支持短信发送");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("短信发送异常");
        }
        return false;
    }

    /**
     * Dials the phone option through AndroidUtils.call only when the call permission is already
     * granted; otherwise it asks for the permission with request code 9 and sends no result.
     */
    private boolean executeCall(JSONArray args, CallbackContext callbackContext) {
        try {
            if (EasyPermissions.hasPermissions(cordova.getActivity(), PermissionManager.PERMISSION_CALL_PHONE)) {
                CordovaArgs cordovaArgs = new CordovaArgs(args);
                JSONObject jsonObject = cordovaArgs.getJSONObject(0);
                String phone = jsonObject.getString("phone");
                // Removes every character that is not a digit, so a value such as (012) 34-56
                // becomes 0123456; a leading plus sign is removed as well.
                phone = phone.replaceAll("[^\\d]", "");
                AndroidUtils.call(cordova.getActivity(), phone);
                callbackContext.success();
            } else {
                EasyPermissions.requestPermissions(cordova.getActivity(), String.format(getActivity().getString(R.string.rationale_sms),
                        getActivity().getString(R.string.brand_app_name)), 9, PermissionManager.PERMISSION_CALL_PHONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("拨号异常");
        }
        return false;
    }

    /**
     * Static state for the photo-upload flow: executeUploadTakePicture fills both, and they
     * outlive this plugin instance so code run after the camera returns can reach the URL and the
     * callback. A second call before the first finishes replaces both values.
     */
    public static CallbackContext takePictureCallbackContext = null;
    public static String takePictureUploadUrl = null;

    /**
     * Needs the camera permission first; with it, the uploadUrl option and the callback are stored
     * before the storage check, then CordovaMainActivity.takePhoto is started.
     */
    private boolean executeUploadTakePicture(JSONArray args, CallbackContext callbackContext) {
        try {
            if (EasyPermissions.hasPermissions(cordova.getActivity(), PermissionManager.PERMISSION_CAMERA)) {
                CordovaArgs cordovaArgs = new CordovaArgs(args);
                JSONObject jsonObject = cordovaArgs.getJSONObject(0);
                takePictureUploadUrl = jsonObject.getString("uploadUrl");
                takePictureCallbackContext = callbackContext;

                // An unmounted external storage ends the call with an error, but the URL and
                // callback stored just above remain set.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    callbackContext.error("sdcard不可用");
                    return false;
                }

                Activity activity = getActivity();
                // Only a CordovaMainActivity host can take the photo; with any other host the
                // callback stays stored and no result is sent from here.
                if (activity instanceof CordovaMainActivity) {
                    ((CordovaMainActivity) activity).takePhoto();
                }
            } else {
                EasyPermissions.requestPermissions(cordova.getActivity(), String.format(getActivity().getString(R.string.rationale_camera),
                        getActivity().getString(R.string.brand_app_name)), 10, PermissionManager.PERMISSION_CAMERA);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("拍照图片上传异常");
        }
        return false;
    }

    /**
     * Opens ToolJiaXinInitActivity once the PERMISSION_RECORD permission is granted, otherwise
     * requests it with request code 5; no result is sent to the page on either path.
     */
    private boolean executeOpenJiaxinService(JSONArray args, CallbackContext callbackContext) {
        try {
            if (EasyPermissions.hasPermissions(cordova.getActivity(), PermissionManager.PERMISSION_RECORD)) {
                Activity activity = getActivity();
                activity.startActivity(new Intent(activity, ToolJiaXinInitActivity.class));
            } else {
                EasyPermissions.requestPermissions(cordova.getActivity(), cordova.getActivity().getString(R.string.rationale_record),
                        5, PermissionManager.PERMISSION_RECORD);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("打开客服页异常");
        }
        return false;
    }

    /**
     * Reads multiple, max and uploadUrl, all required, then opens the Matisse picker and uploads
     * whatever the user chooses through uploadImages.
     */
    private boolean executeUpLoadImages(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            boolean multiple = jsonObject.getBoolean("multiple");
            int max = jsonObject.getInt("max");
            String uploadUrl = jsonObject.getString("uploadUrl");

            Activity activity = cordova.getActivity();

            // The check runs before multiple is applied, so max must be positive even when only a
            // single image is wanted.
            if (max <= 0) {
                callbackContext.error("选择图片数已超过上限");
            } else {
                // Single-selection mode forces the limit to 1 whatever max was sent; for example
                // multiple false with max 9 lets the user pick one item.
                if (!multiple) {
                    max = 1;
                }
                // The picker opens only when both storage permissions are held; otherwise the
                // request below asks for write access with code 323 and the call returns without
                // answering.
                if (EasyPermissions.hasPermissions(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Picker settings: all MIME types that may be mixed in one selection, a camera
                    // entry whose captured files are shared through the app's fileProvider
                    // authority in the ydh directory, numbered selection up to max, portrait
                    // orientation, and originals allowed up to 10 MB, Matisse's unit for
                    // maxOriginalSize.
                    Matisse.from(activity)
                            .choose(MimeType.ofAll(), false)
                            .countable(true)
                            .capture(true)
                            .captureStrategy(
                                    new CaptureStrategy(true, activity.getPackageName() + ".fileProvider", "ydh"))
                            .maxSelectable(max)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(new Glide4Engine())
                            .originalEnable(true)
                            .maxOriginalSize(10)
                            .autoHideToolbarOnSingleTap(true)
                            .setOnResultListener(new OnResultListener() {
                                @Override
                                public void onHandleResult(List<Uri> uris, List<String> paths) {
                                    // Uploads start only for a non-empty list of file paths; an
                                    // empty result leaves the callback without a reply.
                                    if (!CollectionUtils.isNullOrEmpty(paths)) {
                                        uploadImages(uploadUrl, paths, callbackContext, cordova.getActivity());
                                    }
                                }
                            }).forResult(CordovaMainActivity.REQUEST_CODE_CHOOSE);
                } else {
                    // Unlike the other permission requests in this class, the plugin object itself
                    // is passed as the EasyPermissions host here rather than the activity.
                    EasyPermissions.requestPermissions(this,
                            getActivity().getString(R.string.main_prem_info),
                            323,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("选择图片上传异常");
        }
        return false;
    }

    // 图片压缩上传
    public static void uploadImages(String uploadUrl, List<String> paths, CallbackContext callbackContext, final Activity activity) {
        // Shows a progress dialog on the calling thread, then compresses and uploads the chosen
        // images on a short-task pool and answers with imageInfos, a JSON array holding one server
        // data object per uploaded file. Must be called on the UI thread because the dialog is
        // created and shown before the work is handed off.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在上传");
        dialog.show();
        Log.d(TAG, "onSelectFileResult: paths:" + paths + ",uploadUrl:" + uploadUrl);
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A single image goes through BitmapUtil, which decodes and recompresses it;
                    // any other count goes through Luban in one batch. Both branches then upload
                    // each file the same way.
                    if (paths.size() == 1) {
                        List<Accessory> accessorys = new ArrayList<>();
                        UserDataManager userDataManager = UserDataManager.getInstance(AppApplication.getAppApplication());
                        String accessToken = userDataManager.getAccessToken();
                        Bitmap bitmap = BitmapUtil.compressImageFromFile(paths.get(0));
                        File resultFile = BitmapUtil.compressBmpToFile(bitmap, new File(paths.get(0)));

                        Log.d(TAG, "onSelectFileResult: 111:" + resultFile.getAbsolutePath() + ",len:" + resultFile.length());
                        RequestParams requestParams = new RequestParams(uploadUrl);
                        // The cookie saved under WebCookie is attached when present, so the
                        // request carries the page's cookie; the token is also sent as the
                        // access_token multipart field.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("WebCookie", Context.MODE_PRIVATE);
                        String cookie = sharedPreferences.getString("cookie", "");
                        if (!TextUtils.isEmpty(cookie)) {
                            requestParams.addHeader("Cookie", cookie);
                        }
                        requestParams.addBodyParameter("file", resultFile);
                        requestParams.setMultipart(true);
                        requestParams.addBodyParameter("access_token", accessToken);


                        // postSync blocks this worker thread until the server replies, which is
                        // why the whole upload runs off the UI thread.
                        String jsonData = x.http().postSync(requestParams, String.class);
                        Log.d(TAG, "onSelectFileResult: 111: jsonData:" + jsonData);
                        AccessorySo accessorySo = JsonUtils.object(jsonData, AccessorySo.class);
                        if (accessorySo != null) {
                            Log.d(TAG, "onSelectFileResult: accessorySo:" + accessorySo.toString());
                        }
                        // Only the data part of each parsed AccessorySo reply is kept; the list is
                        // serialised with JsonUtils and rebuilt as a JSONArray so the callback
                        // receives real JSON rather than a string.
                        accessorys.add(accessorySo.data);
                        JSONArray jsonArray = new JSONArray(JsonUtils.toJson(accessorys));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("imageInfos", jsonArray);
                        callbackContext.success(jsonObject);
                        // Views must be touched on the UI thread, so dismissal is posted there
                        // after the result has already been sent.
                        HandlerUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // 进行图片压缩
                        List<File> files = Luban.with(AppApplication.getAppApplication()).
                                load(paths).
                                ignoreBy(512).
                                setTargetDir(AppApplication.getAppApplication().getExternalCacheDir().getAbsolutePath()).
                                get();
                        // Luban has written compressed copies into the app's external cache
                        // directory, leaving files under 512 KB as they are (ignoreBy is in
                        // kilobytes); the returned files, not the original paths, are what get
                        // uploaded.
                        List<Accessory> accessorys = new ArrayList<>();
                        UserDataManager userDataManager = UserDataManager.getInstance(AppApplication.getAppApplication());
                        String accessToken = userDataManager.getAccessToken();
                        Log.d(TAG, "onSelectFileResult: files" + files);
                        // Files are uploaded one after another on the same worker thread; any
                        // failure jumps to the catch, so earlier successful uploads are not
                        // reported and the page receives only the error.
                        for (File file : files) {
                            Log.d(TAG, "onSelectFileResult: file:" + file.length() + ",file:" + file.getAbsolutePath() + ",exist:" + file.exists());
                            RequestParams requestParams = new RequestParams(uploadUrl);

                            SharedPreferences sharedPreferences = activity.getSharedPreferences("WebCookie", Context.MODE_PRIVATE);
                            String cookie = sharedPreferences.getString("cookie", "");
                            if (!TextUtils.isEmpty(cookie)) {
                                requestParams.addHeader("Cookie", cookie);
                            }
                            requestParams.addBodyParameter("file", file);
                            requestParams.setMultipart(true);
                            requestParams.addBodyParameter("access_token", accessToken);

                            Log.d(TAG, "onSelectFileResult: cookie present:" + !TextUtils.isEmpty(cookie));

                            String jsonData = x.http().postSync(requestParams, String.class);
                            Log.d(TAG, "onSelectFileResult: jsonData:" + jsonData);
                            AccessorySo accessorySo = JsonUtils.object(jsonData, AccessorySo.class);
                            accessorys.add(accessorySo.data);
                        }

                        JSONArray jsonArray = new JSONArray(JsonUtils.toJson(accessorys));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("imageInfos", jsonArray);
                        callbackContext.success(jsonObject);
                        HandlerUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Throwable rather than Exception is caught so that failures such as running
                    // out of memory while decoding a bitmap still answer the page and close the
                    // dialog.
                    e.printStackTrace();
                    callbackContext.error("图片选择上传异常");
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads one image the same way as the single-image branch of uploadImages, but sends no
     * cookie and answers with imageInfo holding one JSON object instead of an array.
     */
    public static void uploadSingleImage(String uploadUrl, String path, CallbackContext callbackContext, final Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在上传");
        dialog.show();
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapUtil.compressImageFromFile(path);
                    File resultFile = BitmapUtil.compressBmpToFile(bitmap, new File(path));

                    UserDataManager userDataManager = UserDataManager.getInstance(AppApplication.getAppApplication());
                    String accessToken = userDataManager.getAccessToken();
                    RequestParams requestParams = new RequestParams(uploadUrl);
                    requestParams.addBodyParameter("file", resultFile);
                    requestParams.setMultipart(true);
                    requestParams.addBodyParameter("access_token", accessToken);
                    String jsonData = x.http().postSync(requestParams, String.class);
                    AccessorySo accessorySo = JsonUtils.object(jsonData, AccessorySo.class);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("imageInfo", new JSONObject(JsonUtils.toJson(accessorySo.data)));
                    callbackContext.success(jsonObject);
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackContext.error("图片选择上传异常");
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * downloadUrl and attachment are both required and non-empty, and attachment must yield a
     * non-empty suffix from CommonUtils.getFileSuffixName; isOpen is optional and defaults to
     * false.
     */
    private boolean executeToDownloadAttachment(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            String downloadUrl = "";
            String attachment = "";
            boolean isOpen = false;

            boolean hasDownloadUrl = cordovaArgs.getJSONObject(0).has("downloadUrl");
            if (hasDownloadUrl)
                downloadUrl = cordovaArgs.getJSONObject(0).getString("downloadUrl");

            if (TextUtils.isEmpty(downloadUrl)) {
                callbackContext.error("下载地址不能为空");
                return false;
            }

            boolean hasAttachment = cordovaArgs.getJSONObject(0).has("attachment");
            if (hasAttachment)
                attachment = cordovaArgs.getJSONObject(0).getString("attachment");

            if (TextUtils.isEmpty(attachment)) {
                callbackContext.error("名称不能为空");
                return false;
            }

            boolean hasIsOpen = cordovaArgs.getJSONObject(0).has("isOpen");
            if (hasIsOpen)
                isOpen = cordovaArgs.getJSONObject(0).getBoolean("isOpen");
            String suffixName = CommonUtils.getFileSuffixName(attachment);
            if (TextUtils.isEmpty(suffixName)) {
                callbackContext.error("文件名不合法");
                return false;
            }

            // The local file name is the MD5 string of attachment followed by its suffix, so the
            // same attachment text maps to the same file on every call;
            // executeOnAttachmentListStatus builds the identical path to report download state, so
            // both must change together.
            String fileName = CommonUtils.encryptMD5ToString(attachment) + suffixName;
            File pFile;
            // Uses the public Downloads directory when external storage is mounted and the app's
            // external cache directory otherwise, so the same attachment can resolve to different
            // places as storage state changes.
            if (Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED)) {
                //系统下载文件夹目录
                pFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            } else {
                pFile = context.getExternalCacheDir();
            }

            File file = new File(pFile, fileName);
            // For a file already on disk, isOpen true opens it straight away without a reply to
            // the page; otherwise the user chooses in DownloadActionDialog between downloading
            // again and opening the existing copy.
            if (file.exists()) {
                // 已存在
                if (isOpen) {
                    IntentUtils.openFile(getActivity(), file);
                    return true;
                }
                // Effectively final copy of downloadUrl, which is reassigned above and so cannot
                // be captured by the anonymous listener directly.
                String tempDownloadUrl = downloadUrl;
                DownloadActionDialog.createBuilder(getActivity())
                        .setOnClickRedownloadListener(new DownloadActionDialog.OnClickRedownloadListener() {
                            @Override
                            public void onClickRedownload() {
                                downloadFile(tempDownloadUrl, file, callbackContext);
                            }
                        })
                        .setOnClickOpenListener(new DownloadActionDialog.OnClickOpenListener() {
                            @Override
                            public void onClickopen() {
                                IntentUtils.openFile(getActivity(), file);
                            }
                        }).show();
            } else {
                downloadFile(downloadUrl, file, callbackContext);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("下载异常");
        }
        return false;
    }

    /**
     * Downloads url into saveFile with xUtils and reports completion or failure to the callback,
     * showing a progress dialog while the transfer runs.
     */
    private void downloadFile(String url, File saveFile, CallbackContext callbackContext) {
        // An existing file is deleted first, so the redownload chosen in the dialog writes a fresh
        // copy at the same path.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        RequestParams requestParams = new RequestParams(url);
        // setSaveFilePath makes xUtils write the response body to that path and pass the resulting
        // File to onSuccess.
        requestParams.setSaveFilePath(saveFile.getAbsolutePath());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("WebCookie", Context.MODE_PRIVATE);
        String cookie = sharedPreferences.getString("cookie", "");
        if (!TextUtils.isEmpty(cookie)) {
            requestParams.addHeader("Cookie", cookie);
        }
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            // Created lazily in onStarted and shared by the other callbacks, which each test for
            // null because the request may end before onStarted has run.
            private ProgressDialog mProgressDialog;

            @Override
            public void onSuccess(File result) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Success carries only a fixed message, not the saved file's path.
                callbackContext.success("下载完成");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                callbackContext.error("下载异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                callbackContext.error("取消停止");
            }

            // onFinished follows success, error or cancel and dismisses only if the dialog is
            // still showing, since those handlers may have closed it already.
            @Override
            public void onFinished() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // Guarded so the dialog is built only once; it uses the current Cordova activity
                // as its window context.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(cordova.getActivity());
                    mProgressDialog.setMessage("正在下载");
                    mProgressDialog.show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtils.d("downloadFile", current + "/" + total);
            }
        });
    }

    /**
     * Reports for each entry of attachmentList whether its local copy exists, echoing attachment
     * and fileName with an isDownload flag. Each entry needs both keys; an empty list is answered
     * with an error.
     */
    private boolean executeOnAttachmentListStatus(JSONArray args, CallbackContext callbackContext) {
        try {
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            JSONArray attachmentList = cordovaArgs.getJSONObject(0).getJSONArray("attachmentList");
            if (attachmentList != null && attachmentList.length() > 0) {
                List<Attachment> attachmentStatusVoList = new ArrayList<>();
                for (int i = 0; i < attachmentList.length(); i++) {
                    JSONObject jsonObject = attachmentList.getJSONObject(i);
                    Attachment attachment = new Attachment();
                    attachment.attachment = jsonObject.getString("attachment");
                    attachment.fileName = jsonObject.getString("fileName");
                    // The path is built exactly as in executeToDownloadAttachment, but an entry
                    // whose suffix is empty is not rejected here; it is simply checked under the
                    // name that results.
                    String suffixName = CommonUtils.getFileSuffixName(attachment.attachment);
                    String fileName = CommonUtils.encryptMD5ToString(attachment.attachment) + suffixName;
                    File pFile;
                    if (Environment.getExternalStorageState().equalsIgnoreCase(
                            Environment.MEDIA_MOUNTED)) {
                        //系统下载文件夹目录
                        pFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    } else {
                        pFile = context.getExternalCacheDir();
                    }
                    File file = new File(pFile, fileName);
                    // isDownload is a plain existence test on that path.
                    attachment.isDownload = file.exists();
                    attachmentStatusVoList.add(attachment);
                }

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(JsonUtils.toJson(attachmentStatusVoList));
                jsonObject.put("attachmentListStatus", jsonArray);
                callbackContext.success(jsonObject);
                return true;
            } else {
                callbackContext.error("传入附件为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("获取文件下载状态异常");
        }
        return false;
    }

    /**
     * Static state for the file-upload flow, set by executeUpLoadFile and read by exeUploadFile; a
     * new request replaces both, so only the latest pending upload is answered.
     */
    public static CallbackContext callbackContextUpLoadFile = null;
    public static String upLoadFileUrl = null;

    private boolean executeUpLoadFile(JSONArray args, CallbackContext callbackContext) {
        try {
            callbackContextUpLoadFile = callbackContext;
            CordovaArgs cordovaArgs = new CordovaArgs(args);
            JSONObject jsonObject = cordovaArgs.getJSONObject(0);
            upLoadFileUrl = jsonObject.getString("uploadUrl");

            // The chooser from CommonUtils is started with request code 100 through the activity,
            // not through cordova.startActivityForResult, so the chosen file comes back to the
            // activity's own result handling rather than to this plugin.
            Intent intent = CommonUtils.getSelectFileIntent("选择一个文件上传");
            // 跳转Activity
            cordova.getActivity().startActivityForResult(intent, 100);
            return true;
        } catch (ActivityNotFoundException ex) {
            // With no app able to handle the chooser, a message is shown to the user and the page
            // gets no reply.
            ex.printStackTrace();
            AndroidUtils.showMsg(cordova.getActivity(), "手机尚未安装文件管理器");
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("选择文件上传异常");
        }
        return false;
    }

    /**
     * Uploads file to the URL stored by executeUpLoadFile and answers the stored callback with
     * fileInfo, the server's data object. It must run after that action has set both static
     * fields, and on the UI thread, because the progress dialog is created here before the work
     * moves to the pool.
     */
    public static void exeUploadFile(File file, final Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在上传");
        dialog.show();

        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserDataManager userDataManager = UserDataManager.getInstance(activity);
                    String accessToken = userDataManager.getAccessToken();
                    // The static URL is read when the worker runs, so a newer executeUpLoadFile
                    // call made before this point changes where the file is sent.
                    RequestParams requestParams = new RequestParams(upLoadFileUrl);
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("WebCookie", Context.MODE_PRIVATE);
                    String cookie = sharedPreferences.getString("cookie", "");
                    if (!TextUtils.isEmpty(cookie)) {
                        requestParams.addHeader("Cookie", cookie);
                    }
                    requestParams.addBodyParameter("file", file);
                    requestParams.setMultipart(true);
                    requestParams.addBodyParameter("access_token", accessToken);
                    String jsonData = x.http().postSync(requestParams, String.class);
                    AccessorySo accessorySo = JsonUtils.object(jsonData, AccessorySo.class);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileInfo", new JSONObject(JsonUtils.toJson(accessorySo.data)));
                    callbackContextUpLoadFile.success(jsonObject);
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Failures of any kind, including a reply that cannot be parsed into data, are
                    // sent to the stored callback as the upload error.
                    e.printStackTrace();
                    callbackContextUpLoadFile.error("文件上传异常");
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shorthand for the Cordova host activity used by the handlers; the static upload helpers take
     * the activity as a parameter instead because they run without a plugin instance.
     */
    public Activity getActivity() {
        return cordova.getActivity();
    }

}
