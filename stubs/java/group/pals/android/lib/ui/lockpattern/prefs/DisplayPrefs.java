/*
 * Stand-in for DisplayPrefs of the lock-pattern library (group.pals.android.lib.ui.lockpattern) that the
 * project carried: the library's display settings, kept in its own SharedPreferences file.
 */
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

public class DisplayPrefs {
    private static final String PREFS_NAME = "group.pals.android.lib.ui.lockpattern.display";
    private static final String KEY_MIN_WIRED_DOTS = "min_wired_dots";
    private static final int DEFAULT_MIN_WIRED_DOTS = 4;

    /**
     * The fewest dots a pattern must join; 4 unless set in the library's preferences.
     */
    public static int getMinWiredDots(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS);
    }
}
