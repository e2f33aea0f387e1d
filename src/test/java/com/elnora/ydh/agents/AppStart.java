package com.elnora.ydh.agents;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.activity.LauncherActivity;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, under Robolectric: the backend stand-in on the port of
 * server_base_url, then the launcher activity; prints the screen it reaches. Not a test (surefire
 * runs it only when named):
 *
 *   mvn -B test -Dtest=AppStart           a new install
 *   mvn -B test -Dtest=AppStart -Dlogin   an account logged in, its main page saved
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same URL the login branch stores as appMainUrl.
        String mainUrl = HttpConstants.getBaseUrl() + "app/index.html";
        BackendServer backend = TestSupport.startBackend(Files.createTempDirectory("backend").toFile());
        try {
            // Any value of the property, even an empty one, takes this branch. Without it, the app
            // starts as a new install.
            if (System.getProperty("login") != null) {
                PageCalls.storeAccount(app, "agent", true);
                SharedPrefUtils.getInstance(app).putString("appMainUrl", mainUrl);
            }
            // Only create(): the launcher asks for its next screen there. If it starts none, next
            // is null and the next line throws.
            Robolectric.buildActivity(LauncherActivity.class).create();
            Intent next = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("LauncherActivity -> " + screen.getSimpleName());
            if (activity instanceof CordovaMainActivity) {
                String page = ((WebView) ((CordovaMainActivity) activity).getWebViewFragment().getWebView()).getUrl();
                // The "\\A" delimiter makes next() return the whole response as one token.
                Scanner served = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A");
                System.out.println("  its web view loads " + page + ", served as: " + served.next());
            }
        } finally {
            // Stopped even on failure, so the port is free for the next run.
            backend.stop();
        }
    }
}
