/*
 * Represents a BLE device found by scanning, created through LeBuilder from the scan result, and
 * delegates connecting, data exchange and state queries to a LeBluetoothCommunicate object it
 * owns. connect() checks the Bluetooth environment and BLE support, then replaces any earlier
 * communicator with a new one and starts the link. communicate() works only after connect() has
 * set a communicator and only with a LeBluetoothCommUuids parameter. disconnect() notifies the
 * last receive callback, then drops the communicator so getState() reports disconnected.
 */
package com.zenlevex.bluetooth.sdk.device.le;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothUtil;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothConnCallback;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.scan.le.LeBluetoothParsedScanRecord;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.util.List;

/**
 * <pre>
 *     desc   : BLE蓝牙设备
 *              @see {@link BaseBluetoothDevice}
 * </pre>
 */
public class LeBluetoothDevice extends BaseBluetoothDevice {
    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private BluetoothDevice bluetoothDevice;
    private BluetoothDeviceType bluetoothDeviceType;
    private LeBluetoothParsedScanRecord leParsedScanRecord;
    private int btDevRssi;
    /**
     * Owns the current link; null before the first connect() and after disconnect(), which
     * getState(), getGattService() and communicate() all treat as not connected.
     */
    private LeBluetoothCommunicate bluetoothCommunicate;
    /**
     * Callback from the most recent accepted communicate() call, kept so disconnect() can report
     * the broken connection to it.
     */
    private IBluetoothRecvCallback bluetoothRecvCallback;

    /**
     * Synchronized on the device and reads the field into a local once, so the null check and the
     * send use the same communicator. A null param also fails the instanceof test and yields
     * FT_INVALID_PARAMETER.
     */
    @Override
    public synchronized BluetoothErrCode communicate(byte[] com, int timeout, IBluetoothRecvCallback recvCommCallback, int recvCount, Object param) {
        LeBluetoothCommunicate communicate = bluetoothCommunicate;
        if (communicate != null) {
            if (param instanceof LeBluetoothCommUuids) {
                // Stored before the send so a later disconnect() can notify this callback.
                bluetoothRecvCallback = recvCommCallback;
                return communicate.sendDataRecvByCallback(com, timeout, recvCount, recvCommCallback, (LeBluetoothCommUuids) param);

            } else {
                return BluetoothErrCode.FT_INVALID_PARAMETER;
            }
        } else {
            return BluetoothErrCode.FT_BT_NOT_CONNECTED;
        }
    }

    /**
     * Steps run in order: return success at once if already connected, then the environment check,
     * then the BLE support check, and only then is the old link torn down.
     */
    @Override
    public BluetoothErrCode connect(Context context, IBluetoothConnCallback callback) {
        BtLog.i(TAG, "LeBluetoothDevice connect enter");
        if (getState() == BluetoothConnState.STATE_CONNECTED) {
            return BluetoothErrCode.FT_SUCCESS;
        }

        BluetoothErrCode eRet = BluetoothUtil.checkBluetoothEnv();
        if (eRet != BluetoothErrCode.FT_SUCCESS) {
            return eRet;
        }

        if (!BluetoothUtil.isSystemSupportBLE(context)) {
            return BluetoothErrCode.FT_BLE_NOT_SUPPORT;
        }

        // A communicator that is not fully disconnected is shut down before being replaced, so the
        // replaced object is not left holding a connection.
        if (bluetoothCommunicate != null
                && bluetoothCommunicate.getConnectionState() != BluetoothConnState.STATE_DISCONNECTED) {
            bluetoothCommunicate.btDisconnect();
        }
        // Assigned to the field before init, so if initBtConnect fails getState() reports the new
        // communicator's state rather than STATE_DISCONNECTED from a null field.
        bluetoothCommunicate = new LeBluetoothCommunicate();
        eRet = bluetoothCommunicate.initBtConnect(context);
        Log.d("fs","初始化： "+eRet.getValue());
        if (eRet == BluetoothErrCode.FT_SUCCESS) {
            return bluetoothCommunicate.btConnect(this, callback);
        }

        return eRet;
    }

    @Override
    public void disconnect() {
        // Notified before the link is closed, so the callback can still query this device while it
        // is connected.
        if (bluetoothRecvCallback != null) {
            bluetoothRecvCallback.onConnectionBroken(this);
        }

        if (bluetoothCommunicate != null) {
            bluetoothCommunicate.btDisconnect();
            bluetoothCommunicate = null;
        }
    }

    @Override
    public BluetoothDeviceType getBtType() {
        return bluetoothDeviceType;
    }

    /**
     * Prefers the system name of the BluetoothDevice, falls back to the name parsed from the scan
     * record, and returns "" when neither is present.
     */
    @Override
    public String getDeviceName() {
        if(null == bluetoothDevice){
            if(null == leParsedScanRecord){
                return "";
            }

            return leParsedScanRecord.getDeviceName();
        }

        return bluetoothDevice.getName();
    }

    @Override
    public int getDeviceRssi() {
        return btDevRssi;
    }

    /**
     * 获取连接设备的Gatt服务
     *
     * @return 未连接时返回null
     */
    public List<BluetoothGattService> getGattService() {
        return bluetoothCommunicate == null ? null : bluetoothCommunicate.getGattService();
    }

    @Override
    public BluetoothConnState getState() {
        // A null communicator is mapped to STATE_DISCONNECTED rather than returned as null.
        return bluetoothCommunicate == null ? BluetoothConnState.STATE_DISCONNECTED : bluetoothCommunicate.getConnectionState();
    }

    @Override
    public void stopRecvData() {
        if (bluetoothCommunicate != null) {
            bluetoothCommunicate.stopRecvData();
        }
    }

    @Override
    public String toString() {
        // Name and address are joined on two lines.
        return getDeviceName() + "\n" + bluetoothDevice.getAddress();
    }

    //------------- Builder -------------------
    public static final class LeBuilder {
        /**
         * The device passed to the constructor is required; type and scan record stay null and
         * RSSI stays 0 unless set.
         */
        private BluetoothDevice mBluetoothDevice;
        private BluetoothDeviceType mBluetoothDeviceType;
        private int mBtDevRssi;
        //BLE设备广播包解析内容
        private LeBluetoothParsedScanRecord mBleParsedScanRecord;

        public LeBuilder(BluetoothDevice bluetoothDevice) {
            this.mBluetoothDevice = bluetoothDevice;
        }

        public LeBuilder setBleParsedScanRecord(LeBluetoothParsedScanRecord parsedScanRecord) {
            this.mBleParsedScanRecord = parsedScanRecord;
            return this;
        }

        public LeBuilder setBluetoothDeviceType(BluetoothDeviceType btDevType) {
            this.mBluetoothDeviceType = btDevType;
            return this;
        }

        public LeBuilder setBtDevRssi(int rssi) {
            this.mBtDevRssi = rssi;
            return this;
        }

        public LeBluetoothDevice build() {
            // Each build() makes a new device object sharing the same BluetoothDevice, with no
            // communicator until connect() is called.
            return new LeBluetoothDevice(mBluetoothDevice, mBluetoothDeviceType, mBtDevRssi, mBleParsedScanRecord);
        }

    }

    //------------- LeBluetoothDevice-------------------
    private LeBluetoothDevice(BluetoothDevice bluetoothDevice, BluetoothDeviceType bluetoothDeviceType,
                              int btDevRssi, LeBluetoothParsedScanRecord leParsedScanRecord) {
        // The BluetoothDevice goes to the base class and is also kept here for getDeviceName() and
        // toString().
        super(bluetoothDevice);
        this.bluetoothDevice = bluetoothDevice;
        this.bluetoothDeviceType = bluetoothDeviceType;
        this.leParsedScanRecord = leParsedScanRecord;
        this.btDevRssi = btDevRssi;
    }

}
