package org.apache.cordova;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A support-library Fragment that hosts a Cordova web view for its activity, the way CordovaActivity
 * does for an activity: config.xml is read when the fragment is created, the web view is built on the
 * first loadUrl, and the fragment's lifecycle is handed to the web view and its plugins.
 * Subclasses call loadUrl(url) in onCreateView and return appView.getView().
 */
public class CordovaFragment extends Fragment {
    public static String TAG = "CordovaFragment";

    // The webview for our page
    protected CordovaWebView appView;

    // Keep the page running when pause is received. (default = true)
    protected boolean keepRunning = true;

    // Read from config.xml:
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: preferences and pluginEntries stay null until config.xml is read.
        loadConfig();

        String logLevel = preferences.getString("loglevel", "ERROR");
        LOG.setLogLevel(logLevel);
        LOG.d(TAG, "CordovaFragment.onCreate()");

        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            // Restores a plugin's pending activity result after the activity was recreated.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Run by the first loadUrl only; after that appView is set.
     */
    protected void init() {
        appView = makeWebView();
        createViews();
        // A web view from an overriding makeWebView may already be initialized.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // After init, so the plugin manager exists when a restored result is delivered.
        cordovaInterface.onCordovaInit(appView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // Case-insensitive; without the preference the volume keys keep their default stream.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        pluginEntries = parser.getPluginEntries();
        // Config.parser is static, so the last fragment created sets it for the whole app.
        Config.parser = parser;
    }

    /**
     * The fragment returns the web view from onCreateView, so it is only sized and coloured here.
     */
    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (preferences.contains("BackgroundColor")) {
            try {
                // A value that is not a number throws and leaves the background unchanged.
                int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                appView.getView().setBackgroundColor(backgroundColor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        appView.getView().requestFocusFromTouch();
    }

    /**
     * Construct the default web view object.
     * <p/>
     * Override this to customize the webview that is used.
     */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(getActivity(), preferences);
    }

    /**
     * Activities and permissions a plugin asks for are requested through this fragment, so their
     * results come back to it (FragmentActivity hands them only to the fragment that asked).
     */
    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(getActivity()) {
            @Override
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                // Set before starting so the result finds the plugin. On failure it is cleared so
                // onPause no longer treats a result as pending.
                setActivityResultCallback(command);
                try {
                    // Goes through this fragment's startActivityForResult, which records the
                    // request code.
                    CordovaFragment.this.startActivityForResult(intent, requestCode);
                } catch (RuntimeException e) { // E.g.: ActivityNotFoundException
                    activityResultCallback = null;
                    throw e;
                }
            }

            @Override
            public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
                // The mapped code lets results for several plugins with equal codes be told apart
                // when they come back to onRequestPermissionsResult.
                int mappedRequestCode = permissionResultCallbacks.registerCallback(plugin, requestCode);
                CordovaFragment.this.requestPermissions(permissions, mappedRequestCode);
            }
        };
    }

    /**
     * Load the url into the webview.
     */
    public void loadUrl(String url) {
        // Only the first load builds the web view; later calls just load.
        if (appView == null) {
            init();
        }

        // If keepRunning
        this.keepRunning = preferences.getBoolean("KeepRunning", true);

        // true recreates the plugins for the new page.
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.d(TAG, "Paused the fragment.");

        if (this.appView != null) {
            // CB-9382 If a plugin waits for an activity result, the WebView's Javascript timers
            // keep running.
            boolean keepRunning = this.keepRunning || this.cordovaInterface.activityResultCallback != null;
            this.appView.handlePause(keepRunning);
        }
    }

    /**
     * Called by the host activity when it receives a new intent.
     */
    public void onNewIntent(Intent intent) {
        //Forward to plugins
        if (this.appView != null)
            this.appView.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.d(TAG, "Resumed the fragment.");

        // Before the first loadUrl there is no web view to forward lifecycle calls to.
        if (this.appView == null) {
            return;
        }
        this.appView.handleResume(this.keepRunning);
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.d(TAG, "Stopped the fragment.");

        if (this.appView == null) {
            return;
        }
        this.appView.handleStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.d(TAG, "Started the fragment.");

        if (this.appView == null) {
            return;
        }
        this.appView.handleStart();
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaFragment.onDestroy()");
        super.onDestroy();

        if (this.appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Capture requestCode here so that it is captured in the setActivityResultCallback() case.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cordova's state goes into outState before the fragment saves its own.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.appView == null) {
            return;
        }
        PluginManager pm = this.appView.getPluginManager();
        // The plugin manager may be null when the web view is not initialized.
        if (pm != null) {
            pm.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // JSONException comes from a plugin's permission handler; it is logged and the other
            // results are unaffected.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }
}
