/*
 * Checked exception carrying the download failure reason as its message.
 */
package com.elnora.update;

/**
 * 下载更新失败的原因
 */
public class UpdateError extends Exception {
    public UpdateError(String message) {
        super(message);
    }
}
