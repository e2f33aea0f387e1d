/*
 * Event carrying the chosen printer's BluetoothDeviceVo; data stays null until setData is called.
 */
package com.elnora.ydh.agents.data.event;

import com.elnora.ydh.agents.data.bean.BluetoothDeviceVo;
import com.elnora.ydh.agents.utils.event.IEvent;

/**
 * The printer chosen on the printer settings screen.
 */
public class BluePrintEvent implements IEvent {

    private BluetoothDeviceVo data;

    public BluetoothDeviceVo getData() {
        return data;
    }

    public void setData(BluetoothDeviceVo data) {
        this.data = data;
    }
}
