/*
 * Kinds of Bluetooth device, each with a fixed integer code that getValue returns: 3 for classic,
 * 4 for LE.
 */
package com.zenlevex.bluetooth.sdk;

public enum BluetoothDeviceType {

    /** 经典蓝牙设备 **/
    BLUETOOTH_CLASSIC(3),
    /** 低功耗蓝牙设备 **/
    BLUETOOTH_LE(4);

    private int value = 0;

    private BluetoothDeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
