/*
 * Result codes for the SDK's Bluetooth operations, each pairing a numeric code exposed through
 * getValue with a Chinese message returned by toString. FT_SUCCESS is the only constant with code
 * 0, and every failure uses a code in the 0x60061xxx range. Methods such as checkBluetoothEnv,
 * bind and unbind return these constants, so callers compare against the enum rather than the raw
 * number.
 */
package com.zenlevex.bluetooth.sdk;

public enum BluetoothErrCode {
    /**
     * 成功
     **/
    FT_SUCCESS(0x0000) {
        // Each constant overrides toString with a user-readable message, so logging or showing a
        // constant prints that text instead of the constant name.
        @Override
        public String toString() {
            return "成功";
        }
    },

    /**
     * 不支持蓝牙
     **/
    FT_BT_NOT_SUPPORT(0x60061001) {
        @Override
        public String toString() {
            return "不支持蓝牙";
        }
    },

    /**
     * 不支持BLE
     **/
    FT_BLE_NOT_SUPPORT(0x60061002) {
        @Override
        public String toString() {
            return "不支持BLE";
        }
    },

    /**
     * 未开启蓝牙
     **/
    FT_BT_NOT_ENABLED(0x60061003) {
        @Override
        public String toString() {
            return "未开启蓝牙";
        }
    },

    /**
     * 未连接
     **/
    FT_BT_NOT_CONNECTED(0x60061004) {
        @Override
        public String toString() {
            return "未连接";
        }
    },

    /**
     * 未发现设备
     **/
    FT_FIND_DEVICE_FAILED(0x60061005) {
        @Override
        public String toString() {
            return "未发现设备";
        }
    },

    /**
     * 参数错误
     **/
    FT_INVALID_PARAMETER(0x60061006) {
        @Override
        public String toString() {
            return "参数错误";
        }
    },

    /**
     * 配对失败
     **/
    FT_BOND_FAIL(0x60061007) {
        @Override
        public String toString() {
            return "配对失败";
        }
    },

    /**
     * 打开监听失败
     **/
    FT_OPEN_NOTIFY_FAIL(0x60061008) {
        @Override
        public String toString() {
            return "打开监听失败";
        }
    },

    /**
     * 数据发送失败
     **/
    FT_SEND_DATA_FAIL(0x60061009) {
        @Override
        public String toString() {
            return "数据发送失败";
        }
    },

    /**
     * 开启蓝牙失败
     **/
    FT_ENABLE_BT_FAIL(0x60061010) {
        @Override
        public String toString() {
            return "开启蓝牙失败";
        }
    },

    /**
     * 失败
     **/
    FT_FAILED(0x60061020) {
        @Override
        public String toString() {
            return "失败";
        }
    },

    /**
     * 您的定位服务未开启，安卓6.0系统使用蓝牙需要开启位置服务
     **/
    FT_LOCATION_UNAUTHORIZED(0x60061021) {
        // The message tells the user that location services must be on for Bluetooth use on
        // Android 6.0.
        @Override
        public String toString() {
            return "您的定位服务未开启，安卓6.0系统使用蓝牙需要开启位置服务";
        }
    };

    /**
     * Set once by the constructor; the 0 initializer is always replaced because every constant
     * passes a value.
     */
    private int value = 0;

    /**
     * Returns the numeric code, e.g. FT_BOND_FAIL gives 0x60061007, for callers that need an
     * integer rather than the enum.
     */
    public int getValue() {
        return value;
    }

    private BluetoothErrCode(int value) {
        this.value = value;
    }
}
