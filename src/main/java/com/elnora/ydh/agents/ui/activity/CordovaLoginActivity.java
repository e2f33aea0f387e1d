/*
 * Hosts the Cordova login fragment declared in the layout and registers itself as that fragment's
 * loading listener. New intents are handed on to the fragment, and the activity closes itself when
 * a FinishActivityEvent arrives. Immersion is off and the status bar colouring is overridden, so
 * this screen keeps the default status bar.
 */
package com.elnora.ydh.agents.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.event.FinishActivityEvent;
import com.elnora.ydh.hybrid.fragment.CordovaLoginFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cordova 登录
 */
public class CordovaLoginActivity extends BaseSimpleActivity implements CordovaLoginFragment.OnLoadingListener {

    private Handler handler = new Handler();

    @Override
    protected int initLayout() {
        return R.layout.activity_cordova_login;
    }

	@Override
	protected boolean isUseImmersion() {
		return false;
	}

    public static void startLoginActivity(Activity activity ){
        Intent intent = new Intent();
        intent.setClass(activity,CordovaLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The fragment comes from the layout by id. The cast and setListener need it to be present
        // as a CordovaLoginFragment once the layout is set.
        CordovaLoginFragment cordovaLoginFragment=(CordovaLoginFragment)getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment);
        cordovaLoginFragment.setListener(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Forwards an intent delivered to this already-running activity to the fragment, looked up
        // again by the same id.
        super.onNewIntent(intent);
        ((CordovaLoginFragment) getSupportFragmentManager().findFragmentById(R.id.cordovaLoginFragment)).onNewIntent(intent);
    }

    @Override
    public void onLoadingFinish() {
    }

    @Override
    protected void initStatusBarColor() {
        if(isUseImmersion()){

        }
    }

    /**
     * Lets other screens close this login screen by posting the event. The finish call runs on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishThisEvent(FinishActivityEvent finishActivityEvent) {
        finish();
    }

}
