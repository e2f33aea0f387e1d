/*
 * Gives screens an action bar tinted with a colour read from shared preferences, and re-tints it
 * when an UpdateStatusBarColorEvent arrives. initView runs the base setup first and then
 * initActionBarBackground, and the event handler reruns both the status bar and action bar
 * colouring.
 */
package com.elnora.ydh.agents.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;

import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 标题为背景色的的Activity
 *
 */
public class BaseTitleMainActivity extends BaseSimpleActivity {

    @Override
    protected int initLayout() {
        // Returns 0 as the layout; BluePrintConnectActivity overrides this with its own layout.
        return 0;
    }

    @Override
    protected boolean isUseImmersion() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        initActionBarBackground();
    }

    protected void initActionBarBackground() {
        try {
            ActionBar actionBar = getSupportActionBar();
            // Shows the up arrow but hides the home icon beside it.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            // Uses "#03b8cc" when the "bg_app_bar" key is absent. If Color.parseColor rejects the
            // stored string, the exception is caught below and the bar keeps its previous
            // background.
            String backgroundColor = SharedPrefUtils.getInstance(this).getString("bg_app_bar", "#03b8cc");
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(backgroundColor));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread because it changes the status bar and action bar. Status bar colour
     * is applied before the action bar tint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent updateStatusBarColorEvent) {
        try {
            initStatusBarColor();
            initActionBarBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
