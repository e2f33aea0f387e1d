package com.elnora.ydh.agents.base;

import android.support.v7.app.ActionBar;

/**
 * Base of the screens that draw their own title bar in the layout, so the action bar is hidden.
 */
public abstract class BaseTitleActivity extends BaseSimpleActivity {

    @Override
    protected void initView() {
        super.initView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Null when the theme has no action bar, and then there is nothing to hide.
            actionBar.hide();
        }
    }
}
