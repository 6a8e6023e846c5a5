/*
 * Enumerates the results of key operations, each with an int code and a Chinese message returned
 * by its toString. Success is 0 and failures start at 0x81000001, but the codes jump from
 * 0x81000009 to 0x81000010 and from 0x81000019 to 0x81000020, so they are not consecutive
 * integers. mapErrorCode converts a handful of lower-layer 0x6006xxxx codes into these entries and
 * sends everything else to OTHER_ERROR.
 */
package com.zenlevex.bluetooth.key;

/**
 * Bluetooth key error code.
 * */
public enum FTBtKeyErrCode {

    /**成功*/
    FT_BTKey_SUCCESS(0) {
        public String toString() {
            return "成功";
        }
    },
    /**未开启蓝牙*/
    FT_BTkey_BT_NOT_ENABLED(0x81000001) {
        public String toString() {
            return "未开启蓝牙";
        }
    },
    /**不支持蓝牙*/
    FT_BTkey_BT_NOT_SUPPORT(0x81000002) {
        public String toString() {
            return "不支持蓝牙";
        }
    },
    /**连接失败*/
    FT_BTkey_CONNECT_FAILED(0x81000003) {
        public String toString() {
            return "连接失败";
        }
    },
    /**配对失败*/
    FT_BTkey_BOND_FAILED(0x81000004) {
        public String toString() {
            return "配对失败";
        }
    },
    /**当前设备定位未开启*/
    FT_BTkey_LOCATION_UNAUTHORIZE(0x81000005) {
        public String toString() {
            return "您的定位服务未开启，安卓6.0系统使用蓝牙需要开启位置服务";
        }
    },
    /**其他错误*/
    FT_BTkey_OTHER_ERROR(0x81000006) {
        public String toString() {
            return "未知错误";
        }
    },
    /**不支持BLE*/
    FT_BTkey_BLE_NOT_SUPPORT(0x81000007) {
        public String toString() {
            return "不支持BLE";
        }
    },
    /**未连接*/
    FT_BTkey_NOT_CONNECTED(0x81000008) {
        public String toString() {
            return "未连接";
        }
    },
    /**未发现该设备*/
    FT_BTkey_FIND_DEVICE_FAILED(0x81000009) {
        public String toString() {
            return "未发现设备";
        }
    },

    /**参数错误*/
    FT_BTkey_PARA_ERR(0x81000010) {
        public String toString() {
            return "参数错误";
        }
    },
    /**数据发送失败*/
    FT_BTkey_SEND_DATA_FAILED(0x81000011) {
        public String toString() {
            return "数据发送失败";
        }
    },
    /**接收数据的缓存太小*/
    FT_BTKey_RECV_BUF_SMALL(0x81000012) {
        public String toString() {
            return "接收数据的缓存太小";
        }
    },
    /**已经连接*/
    FT_BTKey_ALREADY_CONNECTED(0x81000013) {
        public String toString() {
            return "已经连接";
        }
    },
    /**开启系统蓝牙失败*/
    FT_BTKey_ENABLE_BT_FAIL(0x81000014) {
        public String toString() {
            return "开启系统蓝牙失败";
        }
    },

    /**接收到的数据出错，此处指协议上的错误*/
    FT_BTkey_RECV_DATA_ERR(0x81000015) {
        public String toString() {
            return "接收到的数据出错，此处指协议上的错误";
        }
    },
    /**接收超时*/
    FT_BTkey_RECV_DATA_TIMEOUT(0x81000016) {
        public String toString() {
            return "接收超时（在指定的时间内未收到数据或收到的数据不完整）";
        }
    },
    /**并发异常*/
    FT_BTkey_CONCURRENT_EXCEPTION(0x81000017) {
        public String toString() {
            return "并发异常";
        }
    },
    /**UUID 匹配失败*/
    FT_BTkey_MATCH_UUID_FAIL(0x81000018) {
        public String toString() {
            return "UUID 匹配失败";
        }
    },
    /**请删除手机系统设置里Key的配对信息*/
    FT_BTkey_REMOVE_BOND(0x81000019) {
        public String toString() {
            return "请手动删除手机系统设置里该Key的配对信息";
        }
    },

    /**连接断开*/
    FT_BTkey_CONNECTION_BROKEN(0x81000020) {
        public String toString() {
            return "连接断开";
        }
    },
    /**连接取消*/
    FT_BTkey_CONNECT_CANCELED(0x81000021) {
        public String toString() {
            return "连接取消";
        }
    },
    /**失败*/
    FT_BTkey_FAILED(0x81000022) {
        public String toString() {
            return "失败";
        }
    },

    ;

    //**********************************************************************************************

    private int value = 0;

    private FTBtKeyErrCode(int value) {
        this.value = value;
    }

    /**
     * Only 0 and five 0x6006xxxx codes are recognised, and every other input becomes OTHER_ERROR.
     * It is not the inverse of getValue: mapErrorCode(0x81000003) returns OTHER_ERROR, not
     * CONNECT_FAILED.
     */
    public static FTBtKeyErrCode mapErrorCode(int ec) {
        switch (ec) {

            case 0: {
                return FT_BTKey_SUCCESS;
            }
            // Both of these lower-layer codes map to the same not-supported entry.
            case 0x60061001:
            case 0x60061002: {
                return FT_BTkey_BT_NOT_SUPPORT;
            }
            case 0x60061021: {
                return FT_BTkey_LOCATION_UNAUTHORIZE;
            }
            case 0x60061003: {
                return FT_BTkey_BT_NOT_ENABLED;
            }
            case 0x60061007: {
                return FT_BTkey_BOND_FAILED;
            }
            default: {
                return FT_BTkey_OTHER_ERROR;
            }
        }
    }

    /**
     * This is the code given to the constructor, for example 0x81000013 for ALREADY_CONNECTED.
     */
    public int getValue() {
        return value;
    }
}
