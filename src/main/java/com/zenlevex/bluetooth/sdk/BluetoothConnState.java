/*
 * Connection states a Bluetooth device reports, covering settled states and the transitions
 * between them.
 */
package com.zenlevex.bluetooth.sdk;

public enum BluetoothConnState {
    /**
     * 设备已连接
     */
    STATE_CONNECTED,

    /**
     * 设备正在连接
     **/
    STATE_CONNECTING,

    /**
     * 设备已断开
     **/
    STATE_DISCONNECTED,

    /**
     * 设备正在断开
     **/
    STATE_DISCONNECTING;
}
