/*
 * Pairs a Bluetooth device with a mutable connected flag, so the connection state can change while
 * the device stays fixed.
 */
package com.elnora.ydh.agents.data.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备及其连接状态
 */
public class BluetoothDeviceVo {

    private BluetoothDevice device;
    private boolean conneted;

    public BluetoothDeviceVo(BluetoothDevice device, boolean conneted) {
        this.device = device;
        this.conneted = conneted;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConneted() {
        return conneted;
    }

    public void setConneted(boolean conneted) {
        this.conneted = conneted;
    }
}
