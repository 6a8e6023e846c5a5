/*
 * Passes each received Bluetooth chunk straight to native code, using the device's hashCode as the
 * identifier, and takes no action when the connection breaks.
 */
package com.zenlevex.bluetooth.key;

import com.zenlevex.bluetooth.key.ckey.FTBtKeyNativeApi;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

public class FTBtKeyRecvDataCallback implements IBluetoothRecvCallback {

    public FTBtKeyRecvDataCallback() {
    }

    /**
     * Being synchronized on this instance, concurrent deliveries reach native_onRecvData one at a
     * time.
     */
    @Override
    public synchronized void onDataAvailable(BaseBluetoothDevice device,
                                             byte[] recvBuffer,
                                             int recvLength) {

        BtLog.i("onDataAvailable",Thread.currentThread().getId()+Thread.currentThread().getName());
        FTBtKeyNativeApi.native_onRecvData(device.hashCode(), recvBuffer, recvLength);
    }

    /**
     * Nothing is forwarded to native code here when the link drops.
     */
    @Override
    public void onConnectionBroken(BaseBluetoothDevice device) {
    }
}
