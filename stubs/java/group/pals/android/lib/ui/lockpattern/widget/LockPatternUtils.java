/*
 * Stand-in for LockPatternUtils of the lock-pattern library (group.pals.android.lib.ui.lockpattern) that the
 * project carried: turns a pattern into the string the app stores and back.
 */
package group.pals.android.lib.ui.lockpattern.widget;

import java.util.ArrayList;
import java.util.List;

public class LockPatternUtils {

    /**
     * One digit a cell, row * 3 + column, in the order drawn ("036" is the left column downwards).
     */
    public static String patternToString(List<LockPatternViewRoot.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternViewRoot.Cell cell : pattern) {
            builder.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return builder.toString();
    }

    public static List<LockPatternViewRoot.Cell> stringToPattern(String string) {
        List<LockPatternViewRoot.Cell> pattern = new ArrayList<LockPatternViewRoot.Cell>();
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            pattern.add(LockPatternViewRoot.Cell.of(index / 3, index % 3));
        }
        return pattern;
    }
}
