/*
 * Application singleton that initialises the libraries at startup and tracks activities through
 * lifecycle callbacks. The tracker fills the static list used by finishAllActivity and counts the
 * started activities. When that count drops to zero the app is locked. Whenever an activity other
 * than the unlock screen starts while the app is locked, the gesture unlock screen is opened on
 * top of it.
 */
package com.elnora.ydh.agents.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elnora.cache.impl.MemoryDBCacheImpl;
import com.elnora.update.UpdateAppManager;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.ui.activity.gesturepassword.PasswordLockUnlockGestureActivity;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.jxccp.im.chat.manager.JXImManager;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {

    /**
     * Assigned in onCreate and null before then.
     */
    private static AppApplication appApplication;

    /**
     * The live activities, oldest first; each is added when created and removed when destroyed.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static AppApplication getAppApplication() {
        return appApplication;
    }

    /**
     * Finishes every live activity; one started just before is not created yet and survives.
     */
    public static void finishAllActivity() {
        // Iterates over a copy so the list can change while activities finish, since
        // onActivityDestroyed removes entries.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appApplication = this;
        activities.clear();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        x.Ext.init(this);
        MemoryDBCacheImpl.init(this);
        // HttpConstants reads the base URL through getAppApplication, so appApplication must
        // already be assigned above this line.
        UpdateAppManager.setUrl(HttpConstants.getUpdateUrl());
        UpdateAppManager.setUpgradeDialogLayoutId(com.elnora.update.R.layout.bugly_update_dialog);
        JXImManager.getInstance().init(this, getString(R.string.jx_appkey));
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Activities started and not yet stopped; when it falls to 0 the app went to the background.
         */
        private int startedActivities;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counted before the lock check, so the unlock activity's own start is counted too.
            startedActivities++;
            // The app lock: the unlock screen goes over the activity that comes back, not over itself.
            if (!(activity instanceof PasswordLockUnlockGestureActivity)
                    && UserDataManager.getInstance(activity).isAppLocked()) {
                activity.startActivity(new Intent(activity, PasswordLockUnlockGestureActivity.class));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // When going from A to B, B starts (count 2) before A stops (count 1), so switching
            // screens never reaches 0. isChangingConfigurations excludes a rotation, where the
            // stopped activity is recreated and started again.
            if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                UserDataManager.getInstance(activity).lockApp();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
