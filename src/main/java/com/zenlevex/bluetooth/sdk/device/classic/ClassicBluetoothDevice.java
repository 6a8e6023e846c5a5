/*
 * Wraps an Android BluetoothDevice for classic RFCOMM links, built through ClassicBuilder, and
 * hands connection and data exchange to a ClassicBluetoothCommunicate that it owns. connect makes
 * a new communicator for each attempt, disconnecting any previous one first. disconnect tears that
 * communicator down and drops it, so until the next connect getState reports DISCONNECTED and
 * communicate returns FT_BT_NOT_CONNECTED. State is read live from the communicator rather than
 * cached here.
 */
package com.zenlevex.bluetooth.sdk.device.classic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothUtil;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothConnCallback;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

/**
 * 经典蓝牙设备
 * @see BluetoothDevice
 */

public class ClassicBluetoothDevice extends BaseBluetoothDevice {
    
    private final String TAG = getClass().getSimpleName();

    /**
     * Kept alongside the copy given to the superclass; getDeviceName and toString read it.
     */
    private BluetoothDevice bluetoothDevice;
    private BluetoothDeviceType bluetoothDeviceType;
    /**
     * Fixed at build time and never refreshed.
     */
    private int btDevRssi;
    /**
     * The last callback passed to communicate; disconnect notifies it that the link is broken.
     */
    private IBluetoothRecvCallback bluetoothRecvCallback;
    /**
     * Null until connect and set back to null by disconnect.
     */
    private ClassicBluetoothCommunicate bluetoothCommunicate;

    private ClassicBluetoothDevice(BluetoothDevice bluetoothDevice,
                                   BluetoothDeviceType bluetoothDeviceType,int btDevRssi) {
        super(bluetoothDevice);
        this.bluetoothDevice = bluetoothDevice;
        this.bluetoothDeviceType = bluetoothDeviceType;
        this.btDevRssi = btDevRssi;
    }

    @Override
    public synchronized BluetoothErrCode communicate(byte[] sendData, int sendDataLength,
             IBluetoothRecvCallback callback,int maxRecvSize,Object context) {
        // Copied to a local so one reference is checked and used even if disconnect clears the
        // field meanwhile; the context argument is not used.
        ClassicBluetoothCommunicate communicate = bluetoothCommunicate;
        if(communicate != null) {
            bluetoothRecvCallback = callback;
            // maxRecvSize only takes effect on the first call after a connect, when the reader
            // thread is created.
            return communicate.sendDataRecvByCallback(sendData, sendDataLength, maxRecvSize, callback);
        }
        else {
            return BluetoothErrCode.FT_BT_NOT_CONNECTED;
        }
    }

    @Override
    public BluetoothErrCode connect(Context context, IBluetoothConnCallback callback) {
        BtLog.i(TAG,"LeBluetoothDevice connect enter");
        // Only a finished connection returns early; a connect made while CONNECTING replaces the
        // communicator.
        if (getState() ==BluetoothConnState.STATE_CONNECTED) {
            return BluetoothErrCode.FT_SUCCESS;
        }

        BluetoothErrCode bluetoothErrCode = BluetoothUtil.checkBluetoothEnv();
        if(bluetoothErrCode != BluetoothErrCode.FT_SUCCESS){
            return bluetoothErrCode;
        }
        if (bluetoothCommunicate != null) {
            // The old communicator's DISCONNECTED report goes to the callback it was given, not to
            // the new one.
            bluetoothCommunicate.btDisconnect();
        }
        bluetoothCommunicate = new ClassicBluetoothCommunicate();

        // On failure the new, uninitialised communicator stays in the field and getState reports
        // DISCONNECTED.
        bluetoothErrCode = bluetoothCommunicate.initBtConnect(context);

        if(bluetoothErrCode != BluetoothErrCode.FT_SUCCESS){
            return bluetoothErrCode;
        }

        return bluetoothCommunicate.btConnect(this, callback);

    }

    @Override
    public void disconnect() {
        // Notified before teardown, even when no link was ever established.
        if (bluetoothRecvCallback != null){
            bluetoothRecvCallback.onConnectionBroken(this);
        }
        if(bluetoothCommunicate != null){
            bluetoothCommunicate.btDisconnect();
            bluetoothCommunicate =null;
        }
    }

    @Override
    public BluetoothDeviceType getBtType() {
        return bluetoothDeviceType;
    }

    @Override
    public String getDeviceName() {
        // Returns an empty name when no device was given; getName itself can still return null.
        return bluetoothDevice == null ? "" : bluetoothDevice.getName();
    }

    @Override
    public int getDeviceRssi() {
        return btDevRssi;
    }

    @Override
    public BluetoothConnState getState() {
        return bluetoothCommunicate == null ? BluetoothConnState.STATE_DISCONNECTED:bluetoothCommunicate.getConnectionState();
    }

    @Override
    public void stopRecvData() {
        if(bluetoothCommunicate != null) {
            bluetoothCommunicate.stopRecvData();
        }
    }

    @Override
    public String toString() {
        // Name and hardware address on two lines.
        return getDeviceName() + "\n" + bluetoothDevice.getAddress();
    }

    /**
     * Type and RSSI are optional and default to null and 0.
     */
    public static final class ClassicBuilder{
        private BluetoothDevice mBluetoothDevice;
        private BluetoothDeviceType mBluetoothDeviceType;
        private int mBtDevRssi;

        public ClassicBuilder(BluetoothDevice bluetoothDevice) {
            this.mBluetoothDevice = bluetoothDevice;
        }

        public ClassicBluetoothDevice build(){
            return new  ClassicBluetoothDevice(mBluetoothDevice,mBluetoothDeviceType,mBtDevRssi);
        }

        public ClassicBuilder setBluetoothDeviceType(BluetoothDeviceType bluetoothDeviceType) {
            mBluetoothDeviceType = bluetoothDeviceType;
            return  this;
        }

        public ClassicBuilder setBtDevRssi(int btDevRssi) {
            mBtDevRssi = btDevRssi;
            return  this;
        }
    }
}
