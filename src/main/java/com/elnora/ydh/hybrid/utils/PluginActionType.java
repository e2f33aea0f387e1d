/*
 * Holds string constants naming the actions a hybrid page can ask native code to run, such as
 * sharing, saving images, uploading files and reading account, store or device data, plus two
 * paths used when saving images. The constants carry their string values, not their field names,
 * and several values differ from their names. SAVE_REAL_PATH is built from SAVE_PATH during static
 * initialization, and SaveBitmapUtil writes decoded bitmaps under it.
 */
package com.elnora.ydh.hybrid.utils;

import android.os.Environment;

/**
 * Only static constants are declared, so the class is used without creating instances.
 */
public class PluginActionType {


    public static final String SEND_MESSAGE = "sendMessage";
    public static final String SHARE_CONTENT = "shareContent";
    public static final String OPEN_PAGE = "openPage";
    /**
     * The value drops the ON_ prefix of the field name and is just "copyText".
     */
    public static final String ON_COPY_TEXT = "copyText";
    public static final String LAUNCH_MINI_PROGRAM = "launchMiniProgram";
    /**
     * Worked out once, when the class is first loaded; storage that is mounted or unmounted later
     * does not change it. The check compares against Environment.MEDIA_MOUNTED without regard to case.
     */
    public static final String SAVE_PATH = (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard");
    /**
     * Static fields initialize in textual order, so SAVE_PATH is already set here. With storage
     * mounted at /storage/emulated/0 this gives /storage/emulated/0/DCIM/Camera, and with storage
     * unmounted it gives /mnt/sdcard/DCIM/Camera.
     */
    public static final String SAVE_REAL_PATH = SAVE_PATH+"/DCIM/Camera";
    public static final String SAVE_IMAGE = "saveImage";
    public static final String ALIPAY_PAY = "pay";
    public static final String NATIVE_DOWNLOAD_ATTACHMENT = "toDownloadAttachment";
    public static final String DOWNLOAD_ATTACHMENT_STATUS = "onAttachmentListStatus";


    public static final String UPLOAD_TAKE_PICTURE = "uploadTakePicture";
    public static final String UP_LOAD_FILE = "uploadFile";
    public static final String UP_LOAD_IMAGES = "uploadImages";
    public static final String SET_ATTRIBUTES = "setAttributes";
    public static final String GET_APP_VERSION = "getAppVersion";
    public static final String GET_NETWORK_TYPE = "getNetworkType";
    public static final String GET_UUID = "getUuid";
    public static final String SET_STORE_INFO = "setStoreInfo";
    public static final String GET_STORE_INFO = "getStoreInfo";
    public static final String OPEN_BROWSER = "openBrowser";
    public static final String CALL = "call";
    public static final String OPEN_BLUETOOTH_SETTING = "openBluetoothSetting";
    public static final String FINISH_PAGE = "finishPage";
    public static final String OPEN_LOGINACTIVITY = "openLoginActivity";
    public static final String OPEN_MAINACTIVITY = "openMainActivity";
    public static final String SET_ACCOUNT_DATA = "setAccountData";
    public static final String GET_ACCOUNT_DATA = "getAccountData";
    public static final String GET_LOGOUT_DATA = "getLogoutData";
    public static final String OPEN_SET_GESTURES_PASSWORD = "openSetGesturesPassword";
    public static final String GET_GESTURE_PASSWORD_STATUS = "getGesturePasswordStatus";
    public static final String FREE_LOGIN = "freeLogin";
    /**
     * The value is "openService"; nothing of the field name's later words appears in it.
     */
    public static final String OPEM_JIAXIN_SERVICES = "openService";
    public static final String ORDER_BLUETOOTH_PRINT = "orderBluetoothPrint";
    public static final String EVOKE_KEYBOARD = "evokeKeyboard";
    public static final String UPDATE_TOKEN = "updateToken";
    /**
     * The value is "setGrowingCSData", which does not follow the field name.
     */
    public static final String SET_GROWINGIO = "setGrowingCSData";
    /**
     * Despite the field name, the value is "getAPPMold".
     */
    public static final String OPEN_MALL = "getAPPMold";
    public static final String SHOW_TOAST = "showToast";
    public static final String SCAN_CODE = "scanCode";
    public static final String GET_CHANNEL_VALUE = "getChannelValue";
    public static final String GET_BRAND_DBID = "getBrandDbid";


}
