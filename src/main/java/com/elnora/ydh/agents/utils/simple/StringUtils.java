/*
 * Static checks for blank text: isSpace walks the string and stops at the first non-whitespace
 * character, and hasText is its exact negation.
 */
package com.elnora.ydh.agents.utils.simple;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Throws so that even reflective instantiation fails.
     */
    private StringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否含有非空白字符
     */
    public static boolean hasText(String s) {
        return !isSpace(s);
    }
}
