/*
 * Shows the update prompt and drives the download and install of the APK described by the
 * UpdateInfo from the launching intent. Files are named by the info's md5 key. Downloads go to the
 * bare-key file and are renamed to key + ".apk" when they finish, so only a finished download
 * carries the name that verify checks. isDownloading and the force strategy together decide
 * whether cancel, Back and touches outside the dialog can close it.
 */
package com.elnora.update;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * 自定义的升级弹窗
 */

public class UpdateAppActivityDialog extends Activity {
    private static final String TAG = "UpdateAppActivityDialog";
    public static final String KEY_UPDATE_INFO = "key_update_info";
    private View mRootView;
    private UpdateInfo mUpdateInfo;
    private boolean isDownloading;

    private Button mBtnConfirm;
    private File mTmpFile;
    private File mApkFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout may be swapped through UpdateAppManager. It must contain views tagged
        // beta_title, beta_upgrade_info, beta_upgrade_feature, beta_cancel_button,
        // beta_confirm_button and line, because initViewData looks each one up and uses it without
        // a null check.
        mRootView = LayoutInflater.from(this).inflate(UpdateAppManager.getUpgradeDialogLayoutId(), null);
        setContentView(mRootView);
        // The extra is put by UpdateAgent. Every later method reads mUpdateInfo, so it must be
        // present.
        mUpdateInfo = (UpdateInfo) getIntent().getSerializableExtra(KEY_UPDATE_INFO);

        initViewData();
    }

    private void initViewData() {
        TextView title = (TextView)mRootView.findViewWithTag("beta_title");
        String titleString = mUpdateInfo.title;
        if(!TextUtils.isEmpty(titleString)){
            title.setText(titleString);
        }

        TextView upgradeInfo = (TextView)mRootView.findViewWithTag("beta_upgrade_info");
        String upgradeInfoString = mUpdateInfo.versionName;
        if(!TextUtils.isEmpty(upgradeInfoString)){
            // For example, versionName "2.1" displays as "V2.1".
            upgradeInfo.setText("V"+mUpdateInfo.versionName);
        }

        TextView upgradeFeature = (TextView)mRootView.findViewWithTag("beta_upgrade_feature");
        String upgradeFeatureString = mUpdateInfo.newFeature;
        if(!TextUtils.isEmpty(upgradeFeatureString)){
            upgradeFeature.setText(upgradeFeatureString);
        }

        Button btnCancle = (Button)mRootView.findViewWithTag("beta_cancel_button");
        mBtnConfirm = (Button)mRootView.findViewWithTag("beta_confirm_button");
        View line = mRootView.findViewWithTag("line");

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancleUpdate();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmUpdate();
            }
        });

        // Under a forced update only the confirm button remains, so the user cannot dismiss the
        // prompt.
        if(mUpdateInfo.updateStrategy == UpdateInfo.STRATEGY_FORCE) {
            btnCancle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        String md5 = mUpdateInfo.md5;
        if(!TextUtils.isEmpty(md5)){
            // If a verified APK from an earlier download already exists, the button offers to
            // install it instead of downloading again.
            mApkFile = new File(UpdateUtils.getDownloadDir(this), mUpdateInfo.md5 + ".apk");
            if(UpdateUtils.verify(mApkFile)){
                mBtnConfirm.setText("立即安装");
            }
        }

        updateFinishOnTouchOutside();
    }

    private void onCancleUpdate() {
        // Cancelling is ignored while a download is running.
        if(!isDownloading) {
            finish();
        }
    }

    private void onConfirmUpdate() {
        String md5 = mUpdateInfo.md5;
        if(TextUtils.isEmpty(md5)){
            finish();
            Toast.makeText(this, "下载链接异常", Toast.LENGTH_LONG).show();
            return;
        }
        // Both file paths are rebuilt on every tap, because mTmpFile is set only here and the
        // download callbacks use it.
        mTmpFile = new File(UpdateUtils.getDownloadDir(this), mUpdateInfo.md5);
        mApkFile = new File(UpdateUtils.getDownloadDir(this), mUpdateInfo.md5 + ".apk");
        if(UpdateUtils.verify(mApkFile)){
            doInstall();
        } else if(mUpdateInfo.netType == UpdateInfo.NET_TYPE_WIFI && !UpdateUtils.checkWifi(this)){
            Toast.makeText(this, "请要wifi环境下更新App", Toast.LENGTH_LONG).show();
            return;
        } else {
            doDownload();
        }
    }

    private void doInstall() {
        finish();
        UpdateUtils.install(this, mApkFile, mUpdateInfo.updateStrategy == UpdateInfo.STRATEGY_FORCE);
    }

    private void doDownload() {
        // Repeated taps during a download must not start a second download on the same temp file.
        if(isDownloading){
            return;
        }
        isDownloading = true;
        // This must run after isDownloading is set, so the dialog cannot be dismissed by an
        // outside touch mid-download.
        updateFinishOnTouchOutside();
        UpdateUtils.clean(this);
        UpdateUtils.setUpdate(this, mUpdateInfo.md5);
        new UpdateDownloader(new OnDownloadListener() {
            @Override
            public void onStart() {
                mBtnConfirm.setText("0%");
            }

            @Override
            public void onProgress(int progress) {
                // For example, progress 42 shows "42%" on the confirm button.
                mBtnConfirm.setText(progress+"%");
            }

            @Override
            public void onFinish() {
                isDownloading = false;
                updateFinishOnTouchOutside();
                // The rename must happen before doInstall, which installs mApkFile.
                mTmpFile.renameTo(mApkFile);
                doInstall();
            }

            @Override
            public void onFailure(final UpdateError error) {
                // The failure path updates the views through runOnUiThread, while the other
                // callbacks set the button text directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        updateFinishOnTouchOutside();
                        Toast.makeText(UpdateAppActivityDialog.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        // Resetting the label and isDownloading lets the user tap again to retry.
                        mBtnConfirm.setText("升级");
                    }
                });
            }
        }, this, mUpdateInfo.apkUrl, mTmpFile).execute();
    }

    private void updateFinishOnTouchOutside() {
        // Outside touches close the dialog only for a non-forced update that is not downloading.
        // For example, STRATEGY_OPTIONAL while idle gives true.
        setFinishOnTouchOutside(mUpdateInfo.updateStrategy != UpdateInfo.STRATEGY_FORCE && !isDownloading);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and so ignored, for forced updates or during a download. Otherwise the
        // default behaviour closes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mUpdateInfo.updateStrategy == UpdateInfo.STRATEGY_FORCE){
                return true;
            } else if(isDownloading) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
