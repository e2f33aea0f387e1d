package com.elnora.update;

/**
 * 检查更新的策略
 */
public interface IUpdateChecker {
}
