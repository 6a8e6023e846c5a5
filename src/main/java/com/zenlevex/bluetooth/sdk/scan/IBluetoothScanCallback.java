package com.zenlevex.bluetooth.sdk.scan;

import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;

/**
 * <pre>
 *     desc   : 扫描回调函数
 * </pre>
 */
public interface IBluetoothScanCallback {
    /**
     * 扫描开始回调
     */
    void onScanStarted();

    /**
     * 扫描设备信息回调
     *
     * @param btDevice 返回符合扫描过滤规则的蓝牙设备
     */
    void onScanDevice(BaseBluetoothDevice btDevice);

    /**
     * 扫描结束回调
     */
    void onScanStopped();
}
