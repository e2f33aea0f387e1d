package com.elnora.ydh.agents.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

/**
 * The app's start: a logged-in account goes straight to the main screen with the main URL the
 * page last opened (saved as "appMainUrl"), anyone else to the guide; then this screen closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserDataManager.getInstance(this).isLogin()) {
            CordovaMainActivity.toHere(this, SharedPrefUtils.getInstance(this).getString("appMainUrl"), null, false);
        } else {
            startActivity(new Intent(this, GuideCorpActivity.class));
        }
        // Finishing right after starting the next screen keeps this screen out of the back stack,
        // so Back never returns to it.
        finish();
    }
}
