/*
 * Hosts the hybrid web app: a Cordova web fragment fills the web container, and a barcode scanner
 * fragment can be shown in a second container on top of it when plugins ask for it. Plugins reach
 * the activity through the scanner, barcode, animation and gesture-password interfaces, and it
 * keeps the CallbackContext they hand over so it can answer when the gesture-password screen
 * returns. Camera and file-chooser results are checked and then passed to the BizPlugin upload
 * helpers. The start URL comes from the launching intent, with a push-message route added by
 * account type, and after login a welcome overlay stays up until the page reports that loading has
 * finished.
 */
package com.elnora.ydh.agents.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnora.update.UpdateAppManager;
import com.igexin.sdk.PushManager;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.bean.push.CordovaPushVo;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.service.GetuiInitPushService;
import com.elnora.ydh.agents.service.GetuiIntentService;
import com.elnora.ydh.agents.ui.activity.gesturepassword.PasswordLockSetActivity;
import com.elnora.ydh.agents.ui.activity.scanner.BarcodeScannerFragment;
import com.elnora.ydh.agents.ui.dialog.CenterDialog;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.AndroidUtils;
import com.elnora.ydh.agents.utils.simple.CollectionUtils;
import com.elnora.ydh.agents.utils.simple.CommonUtils;
import com.elnora.ydh.agents.utils.simple.ContentUriUtils;
import com.elnora.ydh.agents.utils.simple.FileUtils;
import com.elnora.ydh.agents.utils.simple.MimeUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;
import com.elnora.ydh.hybrid.fragment.CordovaMainFragment;
import com.elnora.ydh.hybrid.impl.GesturePasswordResultInterface;
import com.elnora.ydh.hybrid.impl.ScannerResultInterface;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeListener;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeUpdateListener;
import com.elnora.ydh.hybrid.observer.PluginObserver;
import com.elnora.ydh.hybrid.plugins.BarcodePlugin;
import com.elnora.ydh.hybrid.plugins.BizPlugin;
import com.elnora.ydh.hybrid.utils.AnimationUtil;
import com.elnora.ydh.hybrid.utils.BluetoothPrintUtil;
import com.elnora.ydh.hybrid.utils.CameraUtil;
import com.elnora.ydh.hybrid.utils.YDHLog;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The scanner container is driven two ways: directly through showCamera and hideCamera, or through
 * the AnimationUtil callbacks that slide an animated view over it.
 */
public class CordovaMainActivity extends BaseSimpleActivity implements ScannerResultInterface, OnBarcodeListener, AnimationUtil.OnAnimatorListener, View.OnClickListener, GesturePasswordResultInterface, CordovaMainFragment.OnLoadingListener {

    /**
     * Intent extra key for the base page URL that getUrl reads.
     */
    public static final String APP_URL = "url";
    private static final String TAG = "CordovaMainActivity";
    /**
     * Intent extra key for the push payload; putExtra only accepts it because CordovaPushVo is
     * Parcelable or Serializable.
     */
    public static final String CORDOVA_PUSHVO = "cordovaPushVo";


    private TextView mTitleView;//标题文字
    private View mWebContainer;//网页容器
    private View mScannerContainer;//扫描容器
    /**
     * Last tip passed to setTitle, kept so a scanner fragment created later by showFragment starts
     * with it.
     */
    private String mScanTip;
    private CordovaMainFragment mWebViewFragment;
    private FragmentManager mFragmentManager;
    private BarcodeScannerFragment mScannerFragment;
    /**
     * Full screen height in pixels, used as the translation that moves the animated view entirely
     * above the screen.
     */
    private int mScreenHeight;
    private int mTitleBarHeight;
    /**
     * Pixel size of the dimen_144dp resource; with the status bar height it sets how far the
     * animated view reaches down into the screen while the scanner is open.
     */
    private int mTranslationValue;
    /**
     * Pending plugin callback, set by onScannerResultCallback or onCallback; only the latest one
     * is kept, and it is answered in onActivityResult.
     */
    private CallbackContext mCallbackContext;
    private OnBarcodeUpdateListener mOnBarcodeUpdateListener;
    private CenterDialog mCenterDialog;
    /**
     * Cached status bar height; 0 means it has not been measured yet.
     */
    private int statusBarHeight;
    public static final int REQUEST_CODE_CHOOSE = 0X17;
    private View welcome;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Intent extra key; when true, initListener shows the welcome overlay.
     */
    public static final String ARGS_LOGIN = "isFromLogin";

    /**
     * Clears the stored Bluetooth print device on every start. CLEAR_TOP closes any activities
     * above an existing instance, and NEW_TASK lets callers that are not activities start this
     * screen.
     */
    public static void toHere(Context context, String url, CordovaPushVo cordovaPushVo, boolean isFromLogin) {
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
        Intent intent = new Intent();
        intent.putExtra(CordovaMainActivity.APP_URL, url);
        intent.putExtra(CORDOVA_PUSHVO, cordovaPushVo);
        intent.putExtra(ARGS_LOGIN, isFromLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context,
                CordovaMainActivity.class);
        context.startActivity(intent);
    }


    public CordovaMainFragment getWebViewFragment() {
        return mWebViewFragment;
    }

    public String getUrl() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return "file:///android_asset/www/error.html";
        }
        String urlMain = extras.getString(APP_URL);
        if (StringUtils.isSpace(urlMain)) {
            return "file:///android_asset/www/error.html";
        }
        // Null when the start did not come from a push; toJumpUrlFromPush then returns "" and the
        // URL is left as it is.
        CordovaPushVo cordovaPushVo = (CordovaPushVo) extras.get(CORDOVA_PUSHVO);
        StringBuffer url = new StringBuffer(urlMain);
        url.append(toJumpUrlFromPush(cordovaPushVo));
        return url.toString().trim();

    }

    /**
     * 拼接的网址绑定商户和经销商
     */
    public String toJumpUrlFromPush(CordovaPushVo cordovaPushVo) {
        if (cordovaPushVo == null) {
            return "";
        }
        String jumpUrl = "";

        UserDataManager userDataManager = UserDataManager.getInstance(this);
        // A switch on a String needs a non-null account type. Any type other than agent or corp
        // returns "", so no route is appended.
        switch (userDataManager.getAccountType()) {
            case "agent":
                // Agent pages use a hashbang query, while corp pages use a hash route to
                // noticeTransfer; both pass jtype and jid through %s unchanged.
                jumpUrl = String.format("#!page=Home&source=pushMsg&jtype=%s&jid=%s", cordovaPushVo.getJtype(), cordovaPushVo.getJid());
                break;
            case "corp":
                jumpUrl = String.format("#/noticeTransfer?source=pushMsg&jtype=%s&jid=%s", cordovaPushVo.getJtype(), cordovaPushVo.getJid());
                break;
            default:
                break;
        }
        return jumpUrl;
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isUseImmersion() {
        return true;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    /**
     * EventBus subscriber that runs on the main thread; any FinishActivityEvent closes this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishActivityEvent finishActivityEvent) {
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        YDHLog.debug();
        mFragmentManager = getSupportFragmentManager();
        //maincordovaWebviewFragment作为每个MainActivity的页面容器
        mWebViewFragment = CordovaMainFragment.newInstance(this);
        // Tagged with the fragment's simple class name; commit is asynchronous, so the fragment is
        // attached later in the main loop.
        mFragmentManager.beginTransaction().add(R.id.webContainer, mWebViewFragment, CordovaMainFragment.class.getSimpleName()).commit();
        initGetUiService();
        UpdateAppManager.create(this).check();
    }

    /**
     * singleTask: a new start (push tap, a new main URL) arrives here; the page reads its URL from
     * the current intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getUrl and initListener read the new extras rather than
        // the ones from the first start.
        setIntent(intent);
        mWebViewFragment.onNewIntent(intent);
    }

    @Override
    protected void initListener() {
        mScannerContainer = findViewById(R.id.scannerContainer);
        mWebContainer = findViewById(R.id.webContainer);
        mTitleView = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        mScreenHeight = displayMetrics.heightPixels;
        // getDimension returns a float in pixels; the int cast drops the fraction.
        mTitleBarHeight = (int) getResources().getDimension(R.dimen.titleBar_height);
        mTranslationValue = (int) getResources().getDimension(R.dimen.dimen_144dp);
        welcome = findViewById(R.id.welcome);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isFromLogin = extras.getBoolean(ARGS_LOGIN, false);
            // The overlay stays visible until onLoadingFinish hides it.
            if (isFromLogin) {// 登录进入,才显示 欢迎页
                welcome.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Initializes the Getui SDK with its service, registers the intent service that receives
     * messages, and turns push on if the user's state has it off.
     */
    private void initGetUiService() {
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiInitPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
        if (!PushManager.getInstance().isPushTurnedOn(this.getApplicationContext())) {
            PushManager.getInstance().turnOnPush(this.getApplicationContext());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When any permission is permanently denied, an app-settings dialog with request code 417
        // is shown. Otherwise only request code 4, the camera request that onPermissionsGranted
        // handles, gets the explanatory dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(R.string.permissions_request_info))
                    .setTitle(getString(R.string.permissions_request))
                    .setPositiveButton(getString(R.string.main_setting))
                    .setNegativeButton(getString(R.string.main_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setRequestCode(417)
                    .build()
                    .show();
        } else {
            if (requestCode == 4) {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Request code 4 is the camera: the scanner surface is rebuilt and BarcodePlugin observers
        // are told the permission arrived.
        if (requestCode == 4) {
            if (mScannerFragment != null) {
                mScannerFragment.resetSurface();
            }
            PluginObserver.getInstance().onCameraPermissionGranted(BarcodePlugin.class.getSimpleName());
        }
    }

    private void showPermissionDeniedDialog() {
        // Built once and reused; the message fills the app brand name into the camera-problem
        // text.
        if (mCenterDialog == null) {
            mCenterDialog = new CenterDialog.Builder(this)
                    .setMessage(String.format(getActivity().getString(R.string.msg_camera_framework_bug), getActivity().getString(R.string.brand_app_name)))
                    .build();
            mCenterDialog.setOnCenterClickListner(new CenterDialog.OnCenterClickListner() {
                @Override
                public void onConfirm() {

                }
            });
        }
        mCenterDialog.show();
    }

    @Override
    public void onScannerResultCallback(CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
    }


    public boolean onBluetoothPrint(String orderNum, CallbackContext callbackContext) {
        // Delegates to the BluetoothPrintUtil singleton and returns its result unchanged.
        return BluetoothPrintUtil.getInstance(this).onBluetoothPrint(orderNum, callbackContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the barcode listener and closes the printer socket held by the BluetoothPrintUtil
        // singleton.
        mOnBarcodeUpdateListener = null;
        BluetoothPrintUtil bluetoothPrintUtil = BluetoothPrintUtil.getInstance(this);
        bluetoothPrintUtil.onCloseSocket();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI first so that share or login flows can finish, whatever
        // the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 100 is the file chooser and 101 is the camera capture started by takePhoto. The
        // gesture-password screen (request 707) reports success to the pending plugin callback.
        if (requestCode == 100) {
            onSelectFileResult(resultCode, data);
        } else if (requestCode == 101) {
            CameraUtil cameraUtil = CameraUtil.getInstance();
            // Path of the file the capture intent wrote to, held by the CameraUtil singleton since
            // takePhoto.
            String currentPhotoPath = cameraUtil.getCurrentPhotoPath();
            onTakePicture(resultCode, currentPhotoPath);
        } else if (requestCode == PasswordLockSetActivity.REQUEST_CODE && mCallbackContext != null) {
            // The callback gets success with its own id as the message, whatever the result code.
            mCallbackContext.success(mCallbackContext.getCallbackId());
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        CameraUtil cameraUtil = CameraUtil.getInstance();
        // Request code 101 brings the result back to onActivityResult, which calls onTakePicture.
        cameraUtil.dispatchCaptureIntent(this, 101);
    }

    /**
     * 拍照结果处理
     */
    public void onTakePicture(int resultCode, String currentPath) {
        // A cancelled capture does nothing. An upload needs a photo path plus the URL and callback
        // that BizPlugin holds in static fields, and each missing piece gets its own toast.
        if (resultCode != Activity.RESULT_OK) {
            // 取消拍照：没有照片，不上传
        } else if (TextUtils.isEmpty(currentPath)) {
            ToastUtils.showLongToast("图片路径异常，请重试");
        } else if (TextUtils.isEmpty(BizPlugin.takePictureUploadUrl) || BizPlugin.takePictureCallbackContext == null) {
            ToastUtils.showLongToast("图片上传数据异常，请重试");
        } else {
            BizPlugin.uploadSingleImage(BizPlugin.takePictureUploadUrl, currentPath, BizPlugin.takePictureCallbackContext, this);
        }
    }

    /**
     * 选择文件结果处理
     */
    public void onSelectFileResult(int resultCode, Intent data) {
        // A null data intent ends handling silently. The type and size checks run before
        // resultCode is looked at, so they can show a toast even when the result is not OK.
        if (data != null) {
            Uri uri = data.getData();
            String path = ContentUriUtils.getPath(this.getActivity(), uri);
            // The path from ContentUriUtils is used as is to build the File.
            File file = new File(path);
            if (!isFileSupport(file)) {
                ToastUtils.showLongToast("文件类型不对");
                return;
            } else if (FileUtils.getFileLength(file) <= 4194304) {
                //文件不超过4M，都可以上传

            } else if (isJpgOrPngFile(file)) {
                // jpg、png图片不受4M限制
            } else {
                ToastUtils.showLongToast("文件大小不能超过4M");
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // Only an OK result uploads, through BizPlugin with this activity passed along.
                BizPlugin.exeUploadFile(file, this);
            }
        }
    }

    private boolean isJpgOrPngFile(File file) {
        // Decided by MimeUtils, separately from the extension check in isFileSupport.
        return MimeUtils.isJpgFile(file) || MimeUtils.isPngFile(file);
    }

    private boolean isFileSupport(File file) {
        // The extension is taken without its dot and lowercased, so "Report.XLSX" becomes "xlsx"
        // and is accepted; a name with no extension is rejected.
        String extension = CommonUtils.getFileSuffixNameNoDot(file.getName());
        if (extension == null) {
            return false;
        }
        extension = extension.toLowerCase();
        return isExtensionSupport(extension);
    }

    private boolean isExtensionSupport(String extension) {
        // The list of eight allowed extensions is rebuilt on every call.
        ArrayList<String> extensionSupports = new ArrayList<>();
        extensionSupports.add("jpg");
        extensionSupports.add("jpeg");
        extensionSupports.add("png");
        extensionSupports.add("txt");
        extensionSupports.add("xls");
        extensionSupports.add("xlsx");
        extensionSupports.add("doc");
        extensionSupports.add("docx");

        return CollectionUtils.contains(extensionSupports.toArray(), extension);
    }

    @Override
    public void hideCamera() {
        // runOnUiThread lets plugin callers on any thread change views on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFragment();
                if (mScannerContainer.getVisibility() != View.GONE) {
                    mScannerContainer.setVisibility(View.GONE);
                }
                if (mWebViewFragment != null) {
                    // Gives keyboard focus back to the web page once the scanner is hidden.
                    mWebViewFragment.requestWebFocus();
                }
            }
        });

    }

    /**
     * Last top margin requested by showCamera or setMarginTop; showCamera applies it to the
     * scanner container.
     */
    int mCameraMarginTop = 0;

    @Override
    public void showCamera(final int marginTop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCameraMarginTop = marginTop;
                // Only acts when the scanner is not already visible; if it is, the new margin is
                // only stored and is used the next time it is shown.
                if (mScannerContainer.getVisibility() != View.VISIBLE) {
                    showFragment();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mScannerContainer.getLayoutParams();
                    int originTopMargin = layoutParams.topMargin;
                    if (originTopMargin != mCameraMarginTop) {
                        layoutParams.topMargin = mCameraMarginTop;
                        mScannerContainer.setLayoutParams(layoutParams);
                    }
                    mScannerContainer.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private int getStatusBarHeight() {
        // Measured on first use and cached; a measured height of 0 would be measured again on the
        // next call.
        if (statusBarHeight == 0) {
            statusBarHeight = AndroidUtils.getStatusBarHeight(this);
        }
        return statusBarHeight;
    }


    public String getBarcode() {
        // Returns null until a scanner fragment has been created by showFragment.
        if (mScannerFragment != null) {
            return mScannerFragment.getBarcode();
        }
        return null;
    }

    public void setTitle(final String title, final String scanTip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTitleView != null) {
                    mTitleView.setText(title);
                }
                // The tip is stored even when no scanner fragment exists yet, so showFragment can
                // use it.
                mScanTip = scanTip;
                if (mScannerFragment != null) {
                    mScannerFragment.setScanTip(scanTip);
                }
            }
        });


    }

    public void setMarginTop(final int y) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only stores the margin; layout changes wait for the next showCamera.
                mCameraMarginTop = y;
            }
        });
    }

    @Override
    public void setOnBarcodeUpdateListener(OnBarcodeUpdateListener onBarcodeUpdateListener) {
        mOnBarcodeUpdateListener = onBarcodeUpdateListener;
    }

    @Override
    public void onBarcodeUpdate(String barcode) {
        YDHLog.Logd(TAG, "onBarcodeUpdate: barcode:" + barcode + ",mOnBarcodeUpdateListener:" + mOnBarcodeUpdateListener);
        // Barcodes are dropped when no listener is registered, for example after onDestroy.
        if (mOnBarcodeUpdateListener != null) {
            mOnBarcodeUpdateListener.onBarcodeUpdate(barcode);
        }
    }

    private void showFragment() {
        // Creates the scanner fragment lazily, adds it on first use and afterwards only shows it,
        // so its state survives between openings.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mScannerFragment == null) {
            mScannerFragment = BarcodeScannerFragment.newInstance(mScanTip);
        }
        if (!mScannerFragment.isAdded()) {
            fragmentTransaction.add(R.id.scannerContainer, mScannerFragment, mScannerFragment.getClass().getSimpleName());
        } else {
            fragmentTransaction.show(mScannerFragment);
        }
        fragmentTransaction.commit();
    }

    private void hideFragment() {
        // Hiding keeps the fragment attached; a later showFragment shows the same instance again.
        if (mScannerFragment != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.hide(mScannerFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onStart(boolean in, View animTarget) {
        // For the opening animation the view starts fully above the screen, and the scanner is
        // attached and made visible before it slides in.
        if (in) {
            animTarget.setTranslationY(-mScreenHeight);
            showFragment();
            if (mScannerContainer.getVisibility() != View.VISIBLE) {
                mScannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationCancel(boolean in, View animTarget, Animator animation) {
        // A cancelled opening returns to the closed state, while a cancelled closing leaves the
        // scanner open.
        if (in) {
            animTarget.setTranslationY(-mScreenHeight);
            if (mScannerContainer.getVisibility() != View.GONE) {
                mScannerContainer.setVisibility(View.GONE);
            }
        } else {
            // Example: screen height 1920, translation 432 and status bar 72 give -1416, so the
            // bottom 504 pixels of the view stay on screen.
            animTarget.setTranslationY(-mScreenHeight + mTranslationValue + getStatusBarHeight());
            if (mScannerContainer.getVisibility() != View.VISIBLE) {
                mScannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationEnd(boolean in, View animTarget, Animator animation) {
        // An opening ends at the partly lowered position; a closing ends fully above the screen
        // with the scanner hidden and its container gone.
        if (in) {
            animTarget.setTranslationY(-mScreenHeight + mTranslationValue + getStatusBarHeight());

        } else {
            animTarget.setTranslationY(-mScreenHeight);
            hideFragment();
            if (mScannerContainer.getVisibility() != View.GONE) {
                mScannerContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.back) {
            // The title-bar back button is handed to BarcodePlugin through PluginObserver rather
            // than closing the activity.
            PluginObserver pluginObserver = PluginObserver.getInstance();
            pluginObserver.goBack(BarcodePlugin.class.getSimpleName());
        }
    }


    @Override
    public void onCallback(CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent updateStatusBarColorEvent) {
        // Reapplies the status bar color; any exception is only printed, so a failed recolor
        // leaves the activity running.
        try {
            initStatusBarColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A hardware scanner ends its input with Enter. Only a key-down while the scanner fragment
        // is visible and resumed is taken over, and it is consumed even when the field is empty;
        // all other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                && mScannerFragment != null && mScannerFragment.isVisible() && mScannerFragment.isResumed()) {
            String scannerNumber = mScannerFragment.getBarcodeScanner();
            Log.d(TAG, "dispatchKeyEvent: scannerNumber:" + scannerNumber);
            if (StringUtils.hasText(scannerNumber)) {
                mScannerFragment.onBarcodeUpdate(scannerNumber);
            } else {
                ToastUtils.showShortToast("请选中条形码输入框，再进行扫码");
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onLoadingFinish() {
        // Hides the welcome overlay on the main thread; it does nothing if the overlay is already
        // gone.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (welcome != null && welcome.getVisibility() != View.GONE) {
                    welcome.setVisibility(View.GONE);
                }
            }
        });
    }
}
