/*
 * Implements IUpdateChecker and adds nothing to the empty strategy interface.
 */
package com.elnora.update;

public class DefaultUpdateChecker implements IUpdateChecker {
}
