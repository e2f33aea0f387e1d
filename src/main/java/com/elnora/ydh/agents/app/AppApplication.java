package com.elnora.ydh.agents.app;

import android.app.Application;

import com.elnora.cache.impl.MemoryDBCacheImpl;
import com.elnora.update.UpdateAppManager;
import com.elnora.ydh.agents.R;

import org.xutils.x;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        MemoryDBCacheImpl.init(this);
        UpdateAppManager.setUrl(getString(R.string.server_base_url) + "app/update");
        UpdateAppManager.setUpgradeDialogLayoutId(com.elnora.update.R.layout.bugly_update_dialog);
    }
}
