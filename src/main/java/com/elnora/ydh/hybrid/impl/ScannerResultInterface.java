package com.elnora.ydh.hybrid.impl;

import org.apache.cordova.CallbackContext;

/**
 * The screen that opens the camera scanner keeps the page's callback for its result.
 */
public interface ScannerResultInterface {
    /**
     * Called with the page's callback so the scan result can be sent to it.
     */
    void onScannerResultCallback(CallbackContext callbackContext);
}
