package com.elnora.ydh.agents;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** What several tests need to start from a clean process state. */
public final class TestSupport {
    private TestSupport() {
    }

    /** FileProvider keeps its roots statically, and each test has its own files dir. */
    public static void clearFileProviderRoots() throws Exception {
        // Cleared in place, so providers resolved later rebuild their roots from the current
        // test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** EventBus.getDefault() keeps the screens of earlier tests registered: a test starts on a new bus. */
    public static void resetEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        // With the field null, the next getDefault() builds a new bus.
        instance.set(null, null);
    }

    /** Singletons keep the first test's context statically: each type's _instance is dropped. */
    public static void clearInstances(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            // getDeclaredField does not look at superclasses: each type must declare _instance
            // itself, or NoSuchFieldException is thrown.
            Field instance = type.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The backend stand-in on the port of server_base_url, keeping its data in dataDir. */
    public static BackendServer startBackend(File dataDir) throws Exception {
        // server_base_url must name a port explicitly. Uri.getPort answers -1 when it has none.
        BackendServer backend = new BackendServer(Uri.parse(HttpConstants.getBaseUrl()).getPort(), dataDir);
        backend.start();
        return backend;
    }

    /** A fresh UserDataManager with userName signed in (a token, on the main page). */
    public static UserDataManager signIn(String userName) throws Exception {
        // Dropped first, so getInstance reads the account stored just below.
        clearInstances(UserDataManager.class);
        SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication()).putObject("userAccountInfo",
                new UserAccountVo(userName, 7200L, "tok-1", "agent", System.currentTimeMillis(), "9", false));
        UserDataManager manager = UserDataManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setInMain(true);
        return manager;
    }

    /** Runs the main looper while background work goes on, until done (at most about 10 s). */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms sleeps, about 10 s plus looper time. The condition is checked
        // before sleeping, so a true one returns at once. Answers false on timeout rather than
        // failing.
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }
}
