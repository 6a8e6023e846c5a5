/*
 * Common base for a Bluetooth device wrapper, holding the platform BluetoothDevice and
 * implementing bonding on it while leaving connection, data exchange and description to
 * subclasses. bind drives a CreatBondFuture: it starts pairing, blocks up to the timeout for the
 * bond broadcast, and tears the future down afterwards; cancelBondProcess, called from another
 * thread, ends that wait early. unbind removes the bond by reflection. Equality and hashing follow
 * the wrapped BluetoothDevice, so two wrappers of the same device are equal.
 */
package com.zenlevex.bluetooth.sdk.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BaseBluetoothDevice {

    /**
     * Tag taken from the runtime class, so logs name the concrete subclass.
     */
    private final String TAG = this.getClass().getSimpleName();

    private BluetoothDevice bluetoothDevice;

    /**
     * The bond attempt in progress, kept so cancelBondProcess can reach it; null outside bind.
     */
    private CreatBondFuture pairFuture;

    public BaseBluetoothDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    /**
     * 与设备进行绑定.
     *
     * @param context The context of application.
     * @param timeout 在进行绑定时，绑定最大的超时时间，以秒为单位.
     * @return FT_SUCCESS：绑定成功
     * FT_BOND_FAIL：绑定失败
     */
    public BluetoothErrCode bind(Context context, int timeout) {

        // An already bonded device returns at once without registering a receiver or waiting.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            return BluetoothErrCode.FT_SUCCESS;
        }
        boolean result = false;
        pairFuture = new CreatBondFuture(context, bluetoothDevice);

        // If the pair request cannot be started there is no wait, result stays false, and
        // FT_BOND_FAIL follows the delay.
        if (pairFuture.buildPair()) {
            try {
                BtLog.d(TAG, "CreatBond start");
                // The timeout is in seconds, e.g. 30 waits up to 30 s for a bonded or failed
                // broadcast.
                result = pairFuture.get(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Interrupt and timeout both leave result false, so both map to FT_BOND_FAIL.
                BtLog.d(TAG, e.toString(), e);
            } catch (TimeoutException e) {
                BtLog.d(TAG, e.toString(), e);
            } finally {
                // Runs on every path, so the receiver is unregistered and a bond still in progress
                // is cancelled before the field is cleared.
                pairFuture.finalize();
                pairFuture = null;
            }
        }

        // 延迟500ms等待配对结束
        SystemClock.sleep(500);

        return result ? BluetoothErrCode.FT_SUCCESS : BluetoothErrCode.FT_BOND_FAIL;
    }

    /**
     * 解绑设备.
     */
    public BluetoothErrCode unbind() {
        // A device with no bond has nothing to remove and succeeds at once.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            return BluetoothErrCode.FT_SUCCESS;
        }
        Boolean result = false;
        try {
            // removeBond is reached by reflection; any reflection failure leaves result false and
            // yields FT_FAILED.
            Method m = bluetoothDevice.getClass().getMethod("removeBond");
            result = (Boolean) m.invoke(bluetoothDevice);
        } catch (NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            BtLog.d(TAG, e.toString(), e);

        }

        return result ? BluetoothErrCode.FT_SUCCESS : BluetoothErrCode.FT_FAILED;
    }

    public int getBondState() {
        return bluetoothDevice.getBondState();
    }

    /**
     * 取消配对事件.
     */
    public void cancelBondProcess() {
        // Copied to a local first because bind may set the field to null on another thread between
        // the check and the call.
        CreatBondFuture future = pairFuture;
        if (future != null) {
            // Releasing the latch wakes bind with the current result, false unless a bonded
            // broadcast already arrived, so a cancel normally ends as FT_BOND_FAIL.
            future.latchCountDown();
        }
    }

    /**
     * 连接蓝牙.
     *
     * @param context  The context.
     * @param callback The bluetooth connection callback.
     */
    public abstract BluetoothErrCode connect(Context context, IBluetoothConnCallback callback);

    /**
     * 断开蓝牙设备连接.
     */
    public abstract void disconnect();

    /**
     * 以阻塞的方式向蓝牙设备发送数据.
     *
     * @param data         The data needed to be send.
     * @param dataLen      The length of data array.
     * @param callback     The callback in order to receive data from bluetooth.
     * @param timeout      The timeout of operator.
     * @param extraCmdInfo The parameter.
     */
    public abstract BluetoothErrCode communicate(byte[] data, int dataLen, IBluetoothRecvCallback callback, int timeout, Object extraCmdInfo);

    /**
     * 停止接受蓝牙设备发送来的数据.
     */
    public abstract void stopRecvData();

    /**
     * 获取系统蓝牙对象.
     *
     * @return Android原生的蓝牙对象
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * 获取蓝牙连接状态.
     */
    public abstract BluetoothConnState getState();

    /**
     * 获取蓝牙类型.
     */
    public abstract BluetoothDeviceType getBtType();

    /**
     * 获取蓝牙设备名称.
     *
     * @return 返回蓝牙设备名称
     */
    public abstract String getDeviceName();

    /**
     * 获取信号rssi.
     *
     * @return 返回信号rssi值
     */
    public abstract int getDeviceRssi();

    @Override
    public int hashCode() {
        // Hashes the wrapped device so hashCode agrees with equals.
        return bluetoothDevice.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the wrapped devices, so any two BaseBluetoothDevice subclasses around the
        // same device are equal.
        if (o instanceof BaseBluetoothDevice) {
            return bluetoothDevice.equals(((BaseBluetoothDevice) o).getBluetoothDevice());
        }
        return false;
    }

    @Override
    public abstract String toString();

}
