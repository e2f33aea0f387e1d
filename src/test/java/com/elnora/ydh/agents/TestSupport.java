package com.elnora.ydh.agents;

import android.support.v4.content.FileProvider;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/** What several tests need to start from a clean process state. */
public final class TestSupport {
    private TestSupport() {
    }

    /** FileProvider keeps its roots statically, and each test has its own files dir. */
    public static void clearFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** EventBus.getDefault() keeps the screens of earlier tests registered: a test starts on a new bus. */
    public static void resetEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
