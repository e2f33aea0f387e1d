/*
 * Full-screen host for a Cordova page whose URL, back-button label, action-bar colour and
 * action-bar visibility arrive as intent extras set by startLoadUrlActivity. The getters read
 * those extras and fall back to defaults when the bundle is missing or a string is blank, and the
 * embedded HybridMainFragment reads the same getters to load its page. A static BizUiPlugin
 * reference, set through setCallBack, is notified when finishPage closes the page and is cleared
 * on destroy. Event-bus subscriptions let other screens close this one or refresh its status bar
 * colour.
 */
package com.elnora.ydh.hybrid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseTitleActivity;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.hybrid.fragment.HybridMainFragment;
import com.elnora.ydh.hybrid.plugins.BizUiPlugin;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HybridMainActivity extends BaseTitleActivity {


    public static final String CORDOVA_URL = "url";
    public static final String TITLE = "title";
    public static final String BAR_BACKGROUND = "background";
    public static final String BAR_VISIBLE = "visible";

    @Override
    protected void initView() {
        super.initView();
        initActionBar();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_hybrid_main;
    }

    /**
     * A relaunch reaches this instance (singleTop); the fragment reloads from the new intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before forwarding, so the getters, which read getIntent, already see the
        // new extras when the fragment reloads.
        setIntent(intent);
        ((HybridMainFragment) getSupportFragmentManager().findFragmentById(R.id.hybridMainFragment)).onNewIntent(intent);
    }

    /**
     * Runs from initView after the layout from initLayout is in place, since it looks up views by
     * id.
     */
    private void initActionBar() {
        View actionBarView = findViewById(R.id.activity_hybrid_main_actionbar);
        // getVisible is false when no extras were passed, so a bare launch hides the bar.
        if (getVisible()) {
            actionBarView.setVisibility(View.VISIBLE);
        } else {
            actionBarView.setVisibility(View.GONE);
        }
        TextView btnBack = (TextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPage();
            }
        });
        btnBack.setText(getBackTitle());
        // Only blank values fall back to the default colour.
        try {
            actionBarView.setBackgroundColor(Color.parseColor(getColor()));
        } catch (Exception e) {
            // a colour Color.parseColor rejects leaves the bar as it was
            e.printStackTrace();
        }
    }

    public void finishPage() {
        // Clearing the static reference after notifying means the plugin is told at most once,
        // even if finishPage runs again from both the back key and the back button.
        finish();
        Log.d(TAG, "onKeyDown: isBack:" + bizUiPlugin);
        if (bizUiPlugin != null) {
            bizUiPlugin.finishPage();
            bizUiPlugin = null;
        }
    }


    @Override
    protected boolean isUseImmersion() {
        return true;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishActivityEvent finishActivityEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent updateStatusBarColorEvent) {
        try {
            initStatusBarColor();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 启动Activity的静态方法
     *
     * @param activity Activity Activity
     * @param url      String 主页URL
     */
    public static void startLoadUrlActivity(Activity activity,
                                            String url, String title, String background, Boolean visible) {
        Intent intent = new Intent();
        // CLEAR_TOP closes any activities above an existing instance of this activity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, HybridMainActivity.class);
        intent.putExtra(CORDOVA_URL, url);
        // A null visible is stored as a null extra, which getVisible reads back as false.
        intent.putExtra(BAR_VISIBLE, visible);
        intent.putExtra(TITLE, title);
        intent.putExtra(BAR_BACKGROUND, background);
        activity.startActivity(intent);
    }

    public boolean getVisible() {
        // 通过intent的方式来传递visible
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is absent.
            return bundle.getBoolean(BAR_VISIBLE);
        } else {
            return false;
        }
    }

    public String getUrl() {
        // 通过intent的方式来传递url
        Bundle bundle = getIntent().getExtras();
        // isSpace rejects blank strings, so a URL of only whitespace also falls back to the
        // bundled error page.
        if (bundle != null && !StringUtils.isSpace(bundle.getString(CORDOVA_URL))) {
            return bundle.getString(CORDOVA_URL);
        } else {
            // 默认加载error.html的值
            return "file:///android_asset/www/error.html";
        }
    }


    public String getBackTitle() {
        // 通过intent的方式来传递backTitle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !StringUtils.isSpace(bundle.getString(TITLE))) {
            return bundle.getString(TITLE);
        } else {
            // 默认使用应用名称
            return getString(R.string.brand_app_name);
        }
    }

    public String getColor() {
        // 通过intent的方式来传递color
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !StringUtils.isSpace(bundle.getString(BAR_BACKGROUND))) {
            return bundle.getString(BAR_BACKGROUND);
        } else {
            // 默认颜色
            return "#eb5447";
        }
    }

    /**
     * Static so the plugin can register before the activity exists; it is shared by all instances,
     * and onDestroy of any instance clears it.
     */
    private static BizUiPlugin bizUiPlugin;

    public static void setCallBack(BizUiPlugin bizUiPlugin) {
        HybridMainActivity.bizUiPlugin = bizUiPlugin;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing on destroy drops the plugin reference even when the page closed without
        // finishPage, in which case the plugin is not notified.
        bizUiPlugin = null;
    }
}
