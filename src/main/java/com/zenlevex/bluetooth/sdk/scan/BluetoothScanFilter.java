/*
 * Holds the match criteria for a scan: name, name prefix, address, service UUIDs, manufacturer
 * data and an RSSI range. Values are collected and checked by the nested Builder, which rejects
 * malformed addresses and out-of-range RSSI bounds. Fields are final, but the UUID list and the
 * byte array are stored by reference, as handed over by the Builder.
 */
package com.zenlevex.bluetooth.sdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <pre>
 *     desc   : 蓝牙扫描设备规则
 * </pre>
 */
public final class BluetoothScanFilter {

    /**
     * Name, address, prefix and manufacturer data stay null unless set on the Builder.
     */
    private final String deviceName;
    private final String deviceAddress;
    private final List<ParcelUuid> serviceUuids;
    private final String deviceNamePrefix;
    private final byte[] manufacturerData;
    /**
     * Upper and lower RSSI bounds; the Builder keeps them between -100 and 0, with max never below
     * min.
     */
    private final int maxRssi;
    private final int minRssi;


    /**
     * 返回设备地址
     */
    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * 返回设备的最大信号强度
     */
    public int getDeviceMaxRssi(){
        return maxRssi;
    }

    /**
     * 返回设备的最小信号强度
     */
    public int getDeviceMinRssi(){
        return minRssi;
    }

    /**
     * 返回设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 返回设备前缀名称
     */
    public String getDeviceNamePrefix() {
        return deviceNamePrefix;
    }

    /**
     * 厂商编码
     */
    public byte[] getManufacturerData() {
        // Returns the same array the Builder received, so changes made to it later are visible
        // through this filter.
        return manufacturerData;
    }



    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }


    /**
     * Private, so filters are created only through Builder.build().
     */
    private BluetoothScanFilter(String deviceName, String deviceNamePrefix, String deviceAddress, List<ParcelUuid> serviceUuids,
                                byte[] manufacturerData, int maxRssi, int minRssi) {
        this.deviceName = deviceName;
        this.deviceNamePrefix = deviceNamePrefix;
        this.serviceUuids = serviceUuids;
        this.deviceAddress = deviceAddress;
        this.manufacturerData = manufacturerData;
        this.maxRssi = maxRssi;
        this.minRssi = minRssi;
    }

    /**
     * <pre>
     *     desc   : 蓝牙扫描规则构建类
     * </pre>
     */
    public static final class Builder {

        private String mDeviceName;

        private String mDeviceAddress;

        private List<ParcelUuid> mServiceUuids;

        private String mDeviceNamePrefix;

        private byte[] mManufacturerData;

        private int mMaxRssi;
        private int mMinRssi;

        public Builder() {
            // The defaults are an empty UUID list and the widest allowed RSSI range, -100 to 0.
            mServiceUuids = new ArrayList<>();
            mMaxRssi = 0;
            mMinRssi = -100;
        }

        /**
         * 构建蓝牙过滤规则
         */
        public BluetoothScanFilter build() {
            // The Builder's own UUID list is passed in, not copied, so adding UUIDs to the same
            // Builder after build() also changes filters that were already built.
            return new BluetoothScanFilter(mDeviceName, mDeviceNamePrefix, mDeviceAddress, mServiceUuids, mManufacturerData, mMaxRssi, mMinRssi);
        }

        /**
         * 设置设备过滤地址
         *
         * @param deviceAddress
         * @return
         */
        public Builder setDeviceAddress(String deviceAddress) {
            // Null clears the address without validation; a non-null value must pass
            // BluetoothAdapter.checkBluetoothAddress (six colon-separated uppercase hex pairs), or
            // else IllegalArgumentException is thrown and the previous value is kept.
            if (deviceAddress != null && !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                throw new IllegalArgumentException("invalid device address " + deviceAddress);
            }
            mDeviceAddress = deviceAddress;
            return this;
        }

        /**
         * 设置设备名称
         *
         * @param mDeviceName
         * @return
         */
        public Builder setDeviceName(String mDeviceName) {
            this.mDeviceName = mDeviceName;
            return this;
        }

        /**
         * 设置设备名称前缀
         *
         * @param mDeviceNamePrefix
         * @return
         */
        public Builder setDeviceNamePrefix(String mDeviceNamePrefix) {
            this.mDeviceNamePrefix = mDeviceNamePrefix;
            return this;
        }

        /**
         * 设置设备的厂商编码
         *
         * @param manufacturerData
         * @return
         */
        public Builder setManufacturerData(byte[] manufacturerData) {
            this.mManufacturerData = manufacturerData;
            return this;
        }

        /**
         * 设置设备的信号强度范围，取值-100到0
         *
         * @param max
         * @param min
         * @return
         */
        public Builder setRssi(int max, int min) {
            // Both bounds must lie in -100..0 and max must not be below min, with equal bounds
            // allowed. For example, setRssi(-40, -80) is accepted, setRssi(-80, -40) throws
            // because max < min, and setRssi(10, -50) throws because max > 0.
            if (max < min) {
                throw new IllegalArgumentException("invalid rssi value");
            }

            if (max < -100 || max > 0) {
                throw new IllegalArgumentException("invalid rssi value");
            }

            if (min < -100 || min > 0) {
                throw new IllegalArgumentException("invalid rssi value");
            }
            mMaxRssi = max;
            mMinRssi = min;
            return this;
        }

        /**
         * 设置蓝牙连接设备的服务的UUID
         *
         * @param serviceUuids
         * @return
         */
        public Builder setServiceUuids(String[] serviceUuids) {
            // Adds to the existing list rather than replacing it, and ignores null or empty input.
            // UUID.fromString throws IllegalArgumentException on a malformed string, and any UUIDs
            // parsed before that string stay in the list.
            if (serviceUuids != null && serviceUuids.length > 0) {
                for (String uuid : serviceUuids) {
                    mServiceUuids.add(new ParcelUuid(UUID.fromString(uuid)));
                }
            }
            return this;
        }

        /**
         * 设置蓝牙连接设备的服务的UUID
         *
         * @param serviceUuids
         * @return
         */
        public Builder setServiceUuids(UUID[] serviceUuids) {
            // Also appends, so mixing this overload with the String one gathers every UUID given
            // to both.
            if (serviceUuids != null && serviceUuids.length > 0) {
                for (UUID uuid : serviceUuids) {
                    mServiceUuids.add(new ParcelUuid(uuid));
                }
            }
            return this;
        }
    }

}
