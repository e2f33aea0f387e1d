/*
 * Null-tolerant checks: a null collection counts as empty, and a null array contains nothing.
 */
package com.elnora.ydh.agents.utils.simple;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils {

    private CollectionUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Compares by equals; a null array contains nothing.
     */
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object item : array) {
            // Null items match only a null value; other items decide through their own equals, so
            // ["a"] contains "a" but not null.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
