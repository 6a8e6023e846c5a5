package com.zenlevex.bluetooth.sdk.scan;

import android.content.Context;

import com.zenlevex.bluetooth.sdk.BluetoothErrCode;

import java.util.List;

/**
 * <pre>
 *     desc   : 具体扫描接口
 *              包括开始和停止
 * </pre>
 */
public interface IBluetoothScan {
    /**
     * 开始扫描蓝牙设备
     *
     * @param context              参考的上下文
     * @param scanTimeoutMs        扫描超时时间
     * @param bluetoothScanFilters 扫描规则
     * @param callback             扫描后的回调
     */
    BluetoothErrCode startBtScan(final Context context, final int scanTimeoutMs, final List<BluetoothScanFilter> bluetoothScanFilters,
                                 final IBluetoothScanCallback callback);

    /**
     * 停止扫描蓝牙设备
     */
    BluetoothErrCode stopBtScan();
}
