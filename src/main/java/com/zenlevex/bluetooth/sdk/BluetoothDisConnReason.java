/*
 * Reasons given with a disconnect, telling a cancelled connect, a failed one and a normal
 * disconnect apart.
 */
package com.zenlevex.bluetooth.sdk;

public enum BluetoothDisConnReason {
    /**
     * 取消连接
     **/
    CONNECT_CANCEL,
    /**
     * 连接失败
     **/
    CONNECT_FAIL,
    /**
     * 正常断开连接
     */
    DISCONNECT;
}
