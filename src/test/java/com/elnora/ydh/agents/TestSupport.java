package com.elnora.ydh.agents;

import android.support.v4.content.FileProvider;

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
}
