/*
 * Gives screens a shared lifecycle template plus helpers: a lazily created progress dialog, an
 * optional save menu item, up-arrow back navigation, and permission results routed to
 * EasyPermissions. Subclasses opt into the event bus and the coloured status bar by overriding
 * isUseEventBus and isUseImmersion. The bus registration made in onCreate is undone in onDestroy
 * by calling isUseEventBus again, so it must return the same value both times.
 */
package com.elnora.ydh.agents.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.dialog.ProgressDialog;
import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.manager.StatusBarColorManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the native screens. onCreate runs initLayout (where a subclass may still request window
 * features; 0 means no layout), sets the layout, joins the event bus when isUseEventBus, colours
 * the status bar, then runs initView, initData and initListener.
 */
public abstract class BaseSimpleActivity extends RxAppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Log tag holding the runtime subclass's simple name, not this base class's.
     */
    protected String TAG = getClass().getSimpleName();

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = initLayout();
        // A layout id of 0 skips setContentView, for subclasses that build their content
        // themselves.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        if (isUseEventBus()) {
            BusFactory.getEventBus().register(this);
        }
        initStatusBarColor();
        initView();
        initData(savedInstanceState);
        initListener();
    }

    protected abstract int initLayout();

    protected void initView() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initListener() {
    }

    protected boolean isUseEventBus() {
        return false;
    }

    protected boolean isUseImmersion() {
        return false;
    }

    /**
     * Colours the status bar from the "bg_app_bar" preference, with dark text when
     * "app_bar_text_color" is true, as the page last set them.
     */
    protected void initStatusBarColor() {
        // Only screens that return true from isUseImmersion are coloured; the default false leaves
        // the theme's status bar.
        if (isUseImmersion()) {
            try {
                SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(this);
                // Falls back to #03b8cc when no colour has been stored.
                int color = Color.parseColor(prefUtils.getString("bg_app_bar", "#03b8cc"));
                boolean isDeepTextColor = prefUtils.getBoolean("app_bar_text_color", false);
                // Lollipop and later use setStatusBarColorOther and KitKat uses setStatusBarColor;
                // older versions are left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StatusBarColorManager.setStatusBarColorOther(this, color, isDeepTextColor);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    StatusBarColorManager.setStatusBarColor(this, color, isDeepTextColor);
                }
            } catch (Exception e) {
                // a stored colour that Color.parseColor rejects leaves the bar as it was
                e.printStackTrace();
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    protected void toShowDialogProgress(String msg) {
        // The dialog is created once and reused, so repeated calls only change the message of the
        // same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void toDismissDialogProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 是否在标题栏显示保存按钮
     */
    protected boolean isSaveEnable() {
        return false;
    }

    protected void onSelectedSave() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the item with id action_save, which onOptionsItemSelected maps to onSelectedSave.
        if (isSaveEnable()) {
            menu.add(Menu.NONE, R.id.action_save, Menu.NONE, R.string.base_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The save action calls onSelectedSave; the up arrow of the action bar goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            onSelectedSave();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity. Both are empty here for subclasses to override.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from leaking the activity's window.
        toDismissDialogProgress();
        if (isUseEventBus()) {
            BusFactory.getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
