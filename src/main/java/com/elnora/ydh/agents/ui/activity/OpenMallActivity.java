/*
 * Hosts the open-mall web fragment declared in the activity's layout and closes itself when a
 * FinishActivityEvent is posted. startOpenMallActivity is the entry point from another activity.
 * Later intents delivered to this instance are forwarded to the fragment so it can react to them.
 * The event bus is enabled through isUseEventBus, and the subscriber runs on the main thread.
 */
package com.elnora.ydh.agents.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.hybrid.fragment.CordovaLoginFragment;
import com.elnora.ydh.hybrid.fragment.OpenMallFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenMallActivity extends BaseSimpleActivity implements
        CordovaLoginFragment.OnLoadingListener
        {

    @Override
    protected int initLayout() {
        return R.layout.activity_open_mall;
    }


    public static void startOpenMallActivity(Activity activity) {
        // Explicit class target with no extras or flags.
        Intent intent = new Intent();
        intent.setClass(activity, OpenMallActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // 开通商城
        OpenMallFragment openMallFragment = (OpenMallFragment) getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The fragment under id cordovaLoginFragment must exist and be an OpenMallFragment, or the
        // cast or call throws. super runs first, so the activity's own handling comes before the
        // fragment's.
        super.onNewIntent(intent);
        ((OpenMallFragment) getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment)).onNewIntent(intent);
    }

    @Override
    public void onLoadingFinish() {

    }
    @Override
    protected void initStatusBarColor() {
        if (isUseImmersion()) {
        }
    }
    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

   /**
    * MAIN thread mode makes finish run on the UI thread even when the event is posted from a
    * background thread.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishThisEvent(FinishActivityEvent finishActivityEvent) {
        finish();
    }

}
