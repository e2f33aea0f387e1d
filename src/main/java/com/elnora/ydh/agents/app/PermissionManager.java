/*
 * Constants for the camera, phone-call and audio-recording permissions; the private constructor
 * prevents instantiation.
 */
package com.elnora.ydh.agents.app;

import android.Manifest;

/**
 * The runtime permissions the app asks for.
 */
public class PermissionManager {

    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_RECORD = Manifest.permission.RECORD_AUDIO;

    private PermissionManager() {
    }
}
