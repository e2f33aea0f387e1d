/*
 * Exercises the three cache layers against Robolectric's application: the in-memory cache, the
 * database cache and the combined cache that falls back from memory to the database. Each test
 * starts with the static _instance fields cleared and onCreate run again, so each getInstance call
 * builds a cache bound to the current test's context. The database test also clears them partway
 * through to show that stored data outlives a new helper.
 */
package com.elnora.cache.impl;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.elnora.cache.R;
import com.elnora.cache.utils.CacheDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        // The singletons outlive one test's application: start from the app entry again.
        app.onCreate();
    }

    /**
     * Takes the helper out first and closes it, so the next getInstance opens the database again
     * instead of reusing an earlier application's connection. The combined cache's _instance is
     * not cleared here.
     */
    private static void resetSingletons() throws Exception {
        CacheDBHelper helper = (CacheDBHelper) setStatic(CacheDBHelper.class, null);
        if (helper != null) {
            helper.close();
        }
        setStatic(DBCacheImpl.class, null);
        setStatic(MemoryCacheImpl.class, null);
    }

    /**
     * Swaps a class's private static _instance by reflection and returns the value it replaced,
     * which lets resetSingletons close the old helper. A class without that field makes
     * getDeclaredField throw.
     */
    private static Object setStatic(Class<?> cls, Object value) throws Exception {
        Field field = cls.getDeclaredField("_instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @Test
    public void memoryCachePutGetDelExpiryAndClass() throws Exception {
        MemoryCacheImpl cache = MemoryCacheImpl.getInstance(app);
        cache.put("k", "v");
        assertEquals("v", cache.get("k", String.class));
        // Asking for the wrong type yields null rather than a cast failure.
        assertNull(cache.get("k", Integer.class));
        cache.del("k");
        assertNull(cache.get("k", String.class));

        cache.put("fresh", "a", new Date(), 60_000L);
        // This entry was stored two seconds ago with a one-second lifetime, so it expired a second
        // before this read. The fresh entry still has a minute left.
        cache.put("old", "b", new Date(System.currentTimeMillis() - 2_000), 1_000L);
        assertEquals("a", cache.get("fresh", String.class));
        assertNull(cache.get("old", String.class));

        Map<String, Serializable> values = new LinkedHashMap<>();
        values.put("x", 1);
        values.put("y", "2");
        assertTrue(cache.putAll(values));
        assertEquals(Integer.valueOf(1), cache.get("x", Integer.class));
        assertEquals("2", cache.get("y", String.class));
    }

    @Test
    public void dbCacheSurvivesNewHelperAndPutAllCommits() throws Exception {
        DBCacheImpl cache = DBCacheImpl.getInstance(app);
        cache.put("k", "stored");
        Map<String, Serializable> values = new LinkedHashMap<>();
        values.put("a", 10L);
        values.put("b", "bee");
        assertTrue(cache.putAll(values));

        // The helper is closed and dropped, so the reads below come from the database file; this
        // shows that both put and putAll committed.
        resetSingletons();
        DBCacheImpl reopened = DBCacheImpl.getInstance(app);
        assertEquals("stored", reopened.get("k", String.class));
        assertEquals(Long.valueOf(10L), reopened.get("a", Long.class));
        assertEquals("bee", reopened.get("b", String.class));
        reopened.del("k");
        assertNull(reopened.get("k", String.class));
    }

    @Test
    public void memoryDbCacheReadsBackFromDbAfterAppInit() throws Exception {
        MemoryDBCacheImpl cache = MemoryDBCacheImpl.getInstance();
        cache.put("user", "alice");
        MemoryCacheImpl memory = MemoryCacheImpl.getInstance(app);
        // Removing the entry from memory only leaves the database copy as the sole source for the
        // next read.
        memory.del("user");
        assertNull(memory.get("user", String.class));

        assertEquals("alice", cache.get("user", String.class));
        // The combined read wrote the database value back into memory.
        assertEquals("alice", memory.get("user", String.class));
    }

    @Test
    public void memoryDbCacheBeforeInitFails() throws Exception {
        // Clearing the field means getInstance finds no initialised cache and throws. The message
        // must match the class's text exactly.
        setStatic(MemoryDBCacheImpl.class, null);
        try {
            MemoryDBCacheImpl.getInstance();
            fail();
        } catch (RuntimeException e) {
            assertEquals("请在app入口初始化MemoryCacheImpl", e.getMessage());
        }
    }

    @Test
    public void pinnedResourcesResolveThroughTheModuleR() {
        assertEquals("读数据时发生异常", app.getString(R.string.log_message_cache_exception, "读数据"));
        // The module's app_name must resolve to the same text as the app's own.
        assertEquals(app.getString(com.elnora.ydh.agents.R.string.app_name), app.getString(R.string.app_name));
    }
}
