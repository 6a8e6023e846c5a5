/*
 * Static front end that keeps at most one scanner, picks the classic or BLE implementation from
 * the requested device type, and stops any running scan before starting another. Both methods are
 * synchronized on the class, so a start and a stop cannot interleave.
 */
package com.zenlevex.bluetooth.sdk.scan;

import android.content.Context;

import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.scan.classic.ClassicBluetoothScan;
import com.zenlevex.bluetooth.sdk.scan.le.LeBluetoothScan;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.util.List;

/**
 * <pre>
 *     desc   : 蓝牙设备扫描
 *              提供两种蓝牙设备扫描，经典蓝牙扫描和BLE蓝牙扫描
 *              找到合适的蓝牙设备后，请调用btCommstopScan()停止扫描。
 * </pre>
 */
public class BluetoothScan {
    private static final String TAG = "BluetoothScan";
    /**
     * The only scanner; it is kept between starts of the same type and set to null by
     * btCommstopScan().
     */
    private static IBluetoothScan bluetoothScan;

    /**
     * 经典蓝牙与BLE蓝牙扫描
     *
     * @param context
     * @param btDeviceType  待扫描蓝牙类型@see {@link BluetoothDeviceType}
     * @param scanTimeoutMs
     * @param bluetoothScanFilters
     * @param callback
     * @return 类型不是经典蓝牙或BLE时返回FT_INVALID_PARAMETER
     */
    public synchronized static BluetoothErrCode btCommStartScan(Context context, BluetoothDeviceType btDeviceType, int scanTimeoutMs, List<BluetoothScanFilter>
            bluetoothScanFilters, IBluetoothScanCallback callback) {
        BtLog.i(TAG,"btCommStartScan enter");
        if (bluetoothScan != null) {
            // Runs before the type check, so even a call with an invalid type stops the current
            // scan.
            bluetoothScan.stopBtScan();
        }

        if (btDeviceType == BluetoothDeviceType.BLUETOOTH_CLASSIC) {
            // An existing scanner of the right type is reused. For example, two BLE starts in a
            // row stop and restart the same LeBluetoothScan, while a classic start after a BLE
            // start replaces it.
            if (!(bluetoothScan instanceof ClassicBluetoothScan)) {
                bluetoothScan = new ClassicBluetoothScan();
            }
        } else if (btDeviceType == BluetoothDeviceType.BLUETOOTH_LE) {
            if (!(bluetoothScan instanceof LeBluetoothScan)) {
                bluetoothScan = new LeBluetoothScan();
            }
        } else {
            return BluetoothErrCode.FT_INVALID_PARAMETER;
        }
        return bluetoothScan.startBtScan(context, scanTimeoutMs, bluetoothScanFilters, callback);
    }

    /**
     * 停止扫描蓝牙设备
     */
    public synchronized static void btCommstopScan() {
        BtLog.i(TAG,"btCommstopScan enter");
        if (bluetoothScan != null) {
            bluetoothScan.stopBtScan();
            // Cleared after stopping, so the next start builds a new scanner.
            bluetoothScan = null;
        }
    }

}
