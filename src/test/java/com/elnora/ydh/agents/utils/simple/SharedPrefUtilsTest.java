/*
 * Checks, against the Robolectric application's preferences, that the nullable getters give the
 * caller's default only when a key is absent. Stored zero and false must come back as stored.
 * Objects must round-trip as JSON, and an entry that is removed or cannot be parsed must read back
 * as null.
 */
package com.elnora.ydh.agents.utils.simple;

import com.elnora.ydh.agents.data.bean.UserAccountVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilsTest {

    /**
     * Built from the Robolectric application, so every read and write goes to that application's
     * shared preferences.
     */
    private final SharedPrefUtils prefs = SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void nullableGettersAnswerTheDefaultOnlyForMissingKeys() {
        assertNull(prefs.getLong("printModelId"));
        assertNull(prefs.getBoolean("lockApp", null));
        prefs.putLong("printModelId", 0L);
        prefs.putBoolean("lockApp", false);
        assertEquals(Long.valueOf(0), prefs.getLong("printModelId", -1L));
        assertFalse(prefs.getBoolean("lockApp", true));
        // Putting null for the long acts like removing the key, so the next read gives the -1
        // default instead of the stored 0.
        prefs.putLong("printModelId", null);
        assertEquals(Long.valueOf(-1), prefs.getLong("printModelId", -1L));
    }

    @Test
    public void objectsRoundTripAsJsonAndUnreadableOnesAreNull() {
        prefs.putObject("userAccountInfo", new UserAccountVo("alice", 7200L, "tok", "corp", 5L, "9", true));
        UserAccountVo vo = prefs.getObject("userAccountInfo", UserAccountVo.class);
        assertEquals("alice", vo.getUserName());
        assertEquals(7200L, vo.getExpiresIn());
        prefs.putObject("userAccountInfo", null);
        assertNull(prefs.getObject("userAccountInfo", UserAccountVo.class));
        prefs.putString("userAccountInfo", "{broken");
        assertNull(prefs.getObject("userAccountInfo", UserAccountVo.class));
        prefs.remove("userAccountInfo");
        assertNull(prefs.getString("userAccountInfo"));
    }
}
