package com.elnora.cache.utils;

public class StringUtils {
	/**
	 * True when the text holds at least one non-whitespace character.
	 */
	public static boolean hasText(String str) {
		// Null, empty and whitespace-only text give false, because trim strips every character up
		// to space.
		return str != null && str.trim().length() > 0;
	}
}
