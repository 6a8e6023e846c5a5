/*
 * Callback through which a device reports connection state changes, with a disconnect reason
 * alongside the new state.
 */
package com.zenlevex.bluetooth.sdk.device;

import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDisConnReason;

public interface IBluetoothConnCallback {
    public void onBtConnectionStateChanged(BaseBluetoothDevice device, final BluetoothConnState newState, final BluetoothDisConnReason disconnectReason);
}
