/*
 * Callback for data received from a connected device and for loss of its connection.
 */
package com.zenlevex.bluetooth.sdk.device;

public interface IBluetoothRecvCallback {

    public void onDataAvailable(BaseBluetoothDevice device, byte[] data, int dataLen);

    public void onConnectionBroken(BaseBluetoothDevice device);

}
