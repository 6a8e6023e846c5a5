/*
 * Static helpers around the default Bluetooth adapter: checking that Bluetooth exists and is on,
 * checking a runtime permission, reading or clearing the bonded device list, and testing for BLE
 * support. Each adapter-based helper fetches BluetoothAdapter.getDefaultAdapter afresh and treats
 * a null adapter as a device without Bluetooth, either returning FT_BT_NOT_SUPPORT or throwing.
 * The class holds no state.
 */
package com.zenlevex.bluetooth.sdk.BluetoothUtil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zenlevex.bluetooth.sdk.BluetoothErrCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothUtil {

    /**
     * 监测蓝牙的环境.
     *
     * @return  FT_SUCCESS: 不存在蓝牙环境问题.
     *          FT_BT_NOT_SUPPORT: 不支持蓝牙.
     *          FT_BT_NOT_ENABLED: 未开启蓝牙.
     */
    public static BluetoothErrCode checkBluetoothEnv() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A missing adapter is reported first, since the enabled check needs a non-null adapter.
        if (null == bluetoothAdapter) {
            return BluetoothErrCode.FT_BT_NOT_SUPPORT;
        }

        if (!bluetoothAdapter.isEnabled()) {
            return BluetoothErrCode.FT_BT_NOT_ENABLED;
        }

        return BluetoothErrCode.FT_SUCCESS;
    }

    /**
     * 检查是否已授予指定权限.
     */
    public static boolean checkHasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED yields true; a denied permission gives false.
        int res = ContextCompat.checkSelfPermission(context, permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 获取已经配对的蓝牙设备列表.
     *
     * @return 返回一个包含BluetoothDevice的集合
     *
     * @throws Exception 设备不支持蓝牙时抛出
     */
    public static Set<BluetoothDevice> getBondedDevices() throws Exception {
        // Unlike checkBluetoothEnv, a missing adapter here is an exception rather than an error
        // code.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            throw new Exception("This device does not support bluetooth!");
        }

        // 获取已经配对的蓝牙设备列表
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * 查看安卓设备是否支持蓝牙BLE.
     *
     * @return TRUE表示支持
     */
    @SuppressLint("InlinedApi")
    public static boolean isSystemSupportBLE(Context context) {
        // FEATURE_BLUETOOTH_LE exists from API 18, so earlier systems are reported as lacking BLE
        // without asking PackageManager.
        if (Build.VERSION.SDK_INT >= 18) {
            return context.getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } else {
            return false;
        }
    }

    /**
     *  清除所有已配对的设备
     *
     * @return
     *      TRUE：清除成功
     *      FALSE：清除失败
     */
    public static boolean removeAllBondedDevices() throws Exception {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            throw new Exception("This device does not support bluetooth!");
        }

        // 获取已经配对的蓝牙设备列表
        Set<BluetoothDevice> mBondedDevices = bluetoothAdapter.getBondedDevices();
        // A null or empty bonded set removes nothing and counts as success.
        if (mBondedDevices != null && mBondedDevices.size() > 0) {
            for (BluetoothDevice device : mBondedDevices) {
                try {
                    // removeBond is not part of the public BluetoothDevice API, so it is reached
                    // by reflection.
                    Method m = device.getClass().getMethod("removeBond");
                    Boolean ret = (Boolean) m.invoke(device);
                    // Stops at the first device whose removeBond returns false, leaving any later
                    // devices still bonded.
                    if (!ret) {
                        return ret;
                    }
                } catch (NoSuchMethodException e) {
                    // Any reflection failure stops the loop and reports false; devices already
                    // unbonded stay unbonded.
                    e.printStackTrace();
                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return false;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Reached only when every bonded device accepted removeBond, or there were none.
        return true;
    }

}
