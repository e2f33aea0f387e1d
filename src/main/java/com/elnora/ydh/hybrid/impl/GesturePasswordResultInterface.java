package com.elnora.ydh.hybrid.impl;

import org.apache.cordova.CallbackContext;

/**
 * The screen that opens the gesture password setting keeps the page's callback for its result.
 */
public interface GesturePasswordResultInterface {
    /**
     * Called with the page's callback so the result can be sent to it later.
     */
    void onCallback(CallbackContext callbackContext);
}
