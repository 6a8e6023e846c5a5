/*
 * Manages one BLE GATT link on Android. initBtConnect sets up a main-looper handler and a
 * background handler thread, and btConnect opens the GATT connection. The GATT callback then
 * drives the rest: service discovery after a 600 ms delay, state reports through
 * setConnectionState, and incoming notifications handed to the receive callback on the background
 * thread. Sending and notification setup block the caller: each writes to the GATT and waits on a
 * lock until the matching callback notifies it or 5 s pass. destroyBtConnect is the teardown
 * reached from failures, disconnects and btDisconnect; it closes the GATT, wakes waiting threads
 * and quits the background thread.
 */
package com.zenlevex.bluetooth.sdk.device.le;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDisConnReason;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothUtil;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothConnCallback;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;
import com.zenlevex.bluetooth.sdk.utils.StrUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * ble 操作
 */
@SuppressLint("NewApi")
public class LeBluetoothCommunicate {

    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private IBluetoothConnCallback mBtConnChangedCallback;
    private IBluetoothRecvCallback mBtRecvDataCallback;

    /**
     * A received packet equal to these two bytes is dropped in onCharacteristicChanged and never
     * reaches the receive callback.
     */
    private final byte BONDEDTAG[] = {0x50, 0x03};
    private BluetoothGatt mBluetoothGatt;
    private BluetoothConnState mConnectionState = BluetoothConnState.STATE_DISCONNECTED;
    private BluetoothDisConnReason mDisconnectReason = BluetoothDisConnReason.DISCONNECT;
    /**
     * Filled when discovery succeeds; teardown does not clear it, so after a disconnect it still
     * holds the last list.
     */
    private List<BluetoothGattService> gattServices;

    private Handler mUiHandler;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;

    private LeBluetoothCommUuids mCommunicateUuids;

    /**
     * Each lock pairs with a flag. The GATT callback sets the flag and then notifies, and the
     * waiting thread reads the flag after wait returns, so a timeout or a wake-up from
     * destroyBtConnect leaves the flag false.
     */
    private Object sendDataLock = new Object();
    private Object setNotificationLock = new Object();
    private boolean sendDataSuccess = false;
    private boolean setNotificationSuccess = false;
    private boolean isNotificationEnabled = false;
    /**
     * True only between a successful STATE_CONNECTED and teardown; onServicesDiscovered and
     * btDisconnect use it to tell a live link from a pending or closed one.
     */
    private boolean isSystemConnected = false;
    /**
     * These record which notify UUIDs were last enabled, so a repeat request can skip the
     * descriptor write; destroyBtConnect nulls notifyService, and that alone forces a fresh write
     * next time.
     */
    private UUID notifyService;
    private UUID notifyCharacteristic;
    private UUID notifyDescriptors;

    private BaseBluetoothDevice baseBluetoothDevice;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {// 连接成功
                BtLog.i(TAG, "STATE_CONNECTED enter");
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // Set before discovery starts so that onServicesDiscovered accepts the result;
                    // discovery itself runs on the main looper 600 ms later.
                    isSystemConnected = true;
                    //延迟0.6秒发现服务
                    mUiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            gatt.discoverServices();
                        }
                    }, 600);

                } else {
                    // A connect that reports a non-success status is treated as a failed connect
                    // and reported with reason CONNECT_FAIL.
                    establishConnectionFail();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	  // On disconnect these two statuses count as a failed connect. Any other status
            	  // refreshes the device cache and tears down with the reason already set, which
            	  // is DISCONNECT after btConnect or btDisconnect.
            	  if(status==133||status==0x89){
            		  BtLog.i(TAG, "DISCONNECTED: 0x85 || 0x89");
            		  establishConnectionFail();
            	  }else{
            		  BtLog.i(TAG, "STATE_DISCONNECTED enter");
            		  refreshDeviceCache(gatt);
	                  destroyBtConnect();
            	  }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BtLog.i(TAG, "onServicesDiscovered enter");
            // A result that arrives after teardown has cleared isSystemConnected is handled as a
            // failure, so a late discovery cannot report CONNECTED for a closed link.
            if (status == BluetoothGatt.GATT_SUCCESS && isSystemConnected) {  //发现服务成功，获取服务
                gattServices = mBluetoothGatt.getServices();

                // The listener hears STATE_CONNECTED only here, so the write and notify services
                // can be looked up once that callback arrives.
                setConnectionState(BluetoothConnState.STATE_CONNECTED);
            } else {
                establishConnectionFail();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BtLog.i(TAG, "onCharacteristicWrite enter");
            // The flag is written before taking the lock, and the writer blocked in writeData
            // reads it after its wait returns.
            sendDataSuccess = (status == BluetoothGatt.GATT_SUCCESS);
            synchronized (sendDataLock) {
                sendDataLock.notify();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            BtLog.i(TAG, "onCharacteristicChanged enter");
            final byte[] data = characteristic.getValue();
            BtLog.i(TAG, "recv len=" + data.length + ",value=" + StrUtil.byteArr2HexStr(data));
            if (Arrays.equals(data, BONDEDTAG)) {
                return;
            }
            // The data is handed to the background handler thread. The callback field is read when
            // the task runs, so stopRecvData also drops packets that are already queued.
            mBackgroundHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mBtRecvDataCallback != null)
                        mBtRecvDataCallback.onDataAvailable(baseBluetoothDevice, data, data.length);
                }
            });
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            BtLog.i(TAG, "onDescriptorWrite enter");
            setNotificationSuccess = (status == BluetoothGatt.GATT_SUCCESS);
            synchronized (setNotificationLock) {
                setNotificationLock.notify();
            }
        }

    };

    /**
     * The reason is set before teardown so that the STATE_DISCONNECTED report carries
     * CONNECT_FAIL.
     */
    private void establishConnectionFail() {
        mDisconnectReason = BluetoothDisConnReason.CONNECT_FAIL;
        destroyBtConnect();
    }

    /**
     * Looks up a no-argument method named refresh on the GATT object by reflection and returns its
     * boolean result; a null gatt or any thrown exception gives false, and the exception is
     * logged.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            if (gatt != null) {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (boolean) refresh.invoke(gatt);
                }
            }
        } catch (Exception e) {
            BtLog.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param isEnable If true, enable notification.  False otherwise.
     */
    private boolean setCharacteristicNotification(boolean isEnable) {

        BtLog.i(TAG, "setCharacteristicNotification enter");
        // The UUIDs come from a prior sendDataRecvByCallback; without them nothing is attempted.
        if (mCommunicateUuids == null) {
            return false;
        }

        UUID reqService = mCommunicateUuids.getNotifyService();
        UUID reqCharacteristicUuid = mCommunicateUuids.getNotifyCharacteristic();
        UUID reqDescriptorUuid = mCommunicateUuids.getNotifyDescriptors();

        // When the enable state and all three UUIDs match the last successful write, the peer is
        // already set, so no GATT traffic is made.
        if (isNotificationEnabled == isEnable &&
                notifyService != null && notifyService.equals(reqService)
                && notifyCharacteristic != null && notifyCharacteristic.equals(reqCharacteristicUuid)
                && notifyDescriptors != null && notifyDescriptors.equals(reqDescriptorUuid)) {
            return true;
        }
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService mService = mBluetoothGatt.getService(reqService);
        if (mService != null) {
            BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(reqCharacteristicUuid);
            if (mCharacteristic == null) {
                return false;
            }
            // Local delivery of changes is switched on first; the descriptor write that follows
            // tells the peer to send them.
            if (!mBluetoothGatt.setCharacteristicNotification(mCharacteristic, isEnable)) {
                return false;
            }
            // The lock is held from the descriptor write through wait, so onDescriptorWrite's
            // synchronized notify cannot run before this thread is waiting and the wake-up is not
            // lost.
            synchronized (setNotificationLock) {
                setNotificationSuccess = false;
                BluetoothGattDescriptor clientConfig = mCharacteristic.getDescriptor(reqDescriptorUuid);
                if (clientConfig == null
                        || !clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        || !mBluetoothGatt.writeDescriptor(clientConfig)) {
                    return false;
                }
                try {
                    // Waits at most 5000 ms. On a timeout, or a wake from destroyBtConnect, the
                    // flag is still false and false is returned.
                    setNotificationLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The cache is updated only on success, so a failed attempt is tried again on the
                // next call.
                if (setNotificationSuccess) {
                    isNotificationEnabled = isEnable;
                    notifyService = reqService;
                    notifyCharacteristic = reqCharacteristicUuid;
                    notifyDescriptors = reqDescriptorUuid;
                }
                return setNotificationSuccess;
            }
        }
        return false;
    }

    /**
     * Posts the listener call to the main looper. CONNECTED is reported with a null reason, while
     * CONNECTING, DISCONNECTING and DISCONNECTED carry mDisconnectReason. The posted task reads
     * mConnectionState when it runs, not when it was posted.
     */
    private synchronized void setConnectionState(BluetoothConnState newState) {
        BtLog.i(TAG, "setConnectionState enter");
        mConnectionState = newState;
        switch (newState) {
            case STATE_CONNECTING:
                break;
            case STATE_CONNECTED:
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBtConnChangedCallback.onBtConnectionStateChanged(baseBluetoothDevice, mConnectionState, null);
                    }
                });
                break;
            case STATE_DISCONNECTING:
                break;
            case STATE_DISCONNECTED:
                break;
            default:
                break;
        }
        switch (newState) {
            case STATE_CONNECTING:
            case STATE_DISCONNECTING:
            case STATE_DISCONNECTED:
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BtLog.e("fs","更新状态");
                        mBtConnChangedCallback.onBtConnectionStateChanged(baseBluetoothDevice, mConnectionState, mDisconnectReason);
                    }
                });
                break;
            case STATE_CONNECTED:
                break;
            default:
                break;
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void btDisconnect() {
        BtLog.i(TAG, "btDisconnect enter");
        mDisconnectReason = BluetoothDisConnReason.DISCONNECT;
        // With a live link, teardown waits until onConnectionStateChange reports the drop.
        // Otherwise, for example while still connecting, it tears down at once.
        if (isSystemConnected) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        } else {
            destroyBtConnect();
        }

    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void destroyBtConnect() {
        BtLog.i(TAG, "destroyBtConnect enter");
        isSystemConnected = false;
        isNotificationEnabled = false;
        notifyService = null;
        if (mBluetoothGatt != null) {
            // Once the GATT is nulled, writeData and setCharacteristicNotification return false
            // until the next btConnect.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        BtLog.i(TAG, "destroyBtConnect enter 1");
        setConnectionState(BluetoothConnState.STATE_DISCONNECTED);

        BtLog.i(TAG, "destroyBtConnect enter 2");
        synchronized (setNotificationLock) { //销毁连接时所有数据无用，唤醒主线程
            setNotificationLock.notify();
        }
        if (baseBluetoothDevice != null) {
            baseBluetoothDevice.cancelBondProcess();//销毁连接，取消密钥绑定
        }
        // Wakes a writer blocked in writeData; its flag stays false, so the send ends with false.
        synchronized (sendDataLock) {
            sendDataLock.notify();
        }
        BtLog.i(TAG, "destroyBtConnect enter 3");
        if (mBtRecvDataCallback != null) {
            BtLog.i(TAG, "destroyBtConnect enter 4");
            mBtRecvDataCallback.onConnectionBroken(baseBluetoothDevice);
        }
        BtLog.i(TAG, "destroyBtConnect enter 5");
        // Quitting the looper stops delivery of queued received data; a new background thread is
        // created only by initBtConnect.
        if (mBackgroundThread != null) {
            mBackgroundThread.quit();
        }
    }

    public BluetoothConnState getConnectionState() {
        return mConnectionState;
    }

    public List<BluetoothGattService> getGattService() {
        return gattServices;
    }

    /**
     * Checks run in order: null context, no Bluetooth service, no BLE support, adapter off. Each
     * returns its own code before any field is set, and this must run before btConnect, which
     * passes mContext to connectGatt.
     */
    public BluetoothErrCode initBtConnect(Context context) {
        BtLog.i(TAG, "initBtConnect enter");
        if (context == null) {
            return BluetoothErrCode.FT_INVALID_PARAMETER;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return BluetoothErrCode.FT_BT_NOT_SUPPORT;
        }
        if (!BluetoothUtil.isSystemSupportBLE(context)) {
            return BluetoothErrCode.FT_BLE_NOT_SUPPORT;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            return BluetoothErrCode.FT_BT_NOT_ENABLED;
        }
        this.mContext = context;
        mUiHandler = new Handler(context.getMainLooper());
        mBackgroundThread = new HandlerThread("Thread handler");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mConnectionState = BluetoothConnState.STATE_DISCONNECTED;
        return BluetoothErrCode.FT_SUCCESS;
    }

    /**
     * Stores the receive callback and UUIDs, makes sure notifications are on, then sends;
     * notifications are set up first so that the peer's reply to this send can be delivered.
     */
    public BluetoothErrCode sendDataRecvByCallback(byte[] sendBuf, int sendLen, int oneTimeSendLimit,
                                                   IBluetoothRecvCallback btRecvDataCallback,
                                                   LeBluetoothCommUuids communicateUuids) {
        BtLog.i(TAG, "sendDataRecvByCallback enter");
        mBtRecvDataCallback = btRecvDataCallback;
        mCommunicateUuids = communicateUuids;
        if (!setCharacteristicNotification(true)) {
            return BluetoothErrCode.FT_OPEN_NOTIFY_FAIL;
        }
        if (!writeData(sendBuf, sendLen, oneTimeSendLimit)) {
            return BluetoothErrCode.FT_SEND_DATA_FAIL;
        }
        return BluetoothErrCode.FT_SUCCESS;
    }

    /**
     * Packets received after this, including ones already queued, are dropped.
     */
    public void stopRecvData() {
        mBtRecvDataCallback = null;

    }

    /**
     * Splits sendBuf[0, sendLen) into chunks of at most oneTimeSendLimit bytes and writes them one
     * at a time, waiting up to 5 s for each write callback. For example, sendLen 45 with a limit
     * of 20 gives chunks 0–19, 20–39 and 40–44. Returns the flag of the last chunk attempted.
     */
    public boolean writeData(byte[] sendBuf, int sendLen, int oneTimeSendLimit) {
        BtLog.i(TAG, "writeData enter");
        BtLog.i(TAG, "send len=" + sendBuf.length + ",value=" + StrUtil.byteArr2HexStr(sendBuf));
        if (mCommunicateUuids == null || mBluetoothGatt == null) {
            return false;
        }
        UUID reqService = mCommunicateUuids.getWriteService();
        UUID reqCharacteristicUuid = mCommunicateUuids.getWriteCharacteristic();
        BluetoothGattService mService = mBluetoothGatt.getService(reqService);
        if (mService == null) {
            return false;
        }
        BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(reqCharacteristicUuid);
        if (mCharacteristic == null) {
            return false;
        }
        // Uses write-without-response when the characteristic offers it, and the acknowledged
        // default write type otherwise.
        if ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        int pos = 0;
        while (pos < sendLen) {
            int nextPos = pos + oneTimeSendLimit;

            // Math.min trims the last chunk at sendLen, so bytes in sendBuf past sendLen are never
            // sent.
            final byte[] tempBuf = Arrays.copyOfRange(sendBuf, pos, Math.min(nextPos, sendLen));
            // As in setCharacteristicNotification, the lock is held from the write through wait so
            // the callback's notify cannot be missed.
            synchronized (sendDataLock) {
                sendDataSuccess = false;
                // a chunk that cannot be queued ends the send
                if (mCharacteristic.setValue(tempBuf)
                        && mBluetoothGatt != null
                        && mBluetoothGatt.writeCharacteristic(mCharacteristic)) {
                    try {
                        sendDataLock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A chunk that fails or times out stops the loop; later chunks are not sent
                    // and false is returned.
                    if (!sendDataSuccess) {
                        break;
                    }
                } else {
                    break;
                }
                pos = nextPos;
            }
        }
        BtLog.i(TAG, "writeData leave");
        return sendDataSuccess;
    }

    public BluetoothErrCode btConnect(BaseBluetoothDevice device, IBluetoothConnCallback connCallback) {
        BtLog.i(TAG, "btConnect enter");
        if (device == null || connCallback == null) {
            return BluetoothErrCode.FT_INVALID_PARAMETER;
        }
        if (device.getBluetoothDevice() == null) {
            return BluetoothErrCode.FT_INVALID_PARAMETER;
        }
        mBtConnChangedCallback = connCallback;
        mDisconnectReason = BluetoothDisConnReason.DISCONNECT;
        // autoConnect is false, so a direct connection is tried. A non-null result only means the
        // attempt started; the outcome arrives later through the callback.
        mBluetoothGatt = device.getBluetoothDevice().connectGatt(mContext, false, mGattCallback);
        if (mBluetoothGatt == null) {
            return BluetoothErrCode.FT_FAILED;
        }
        BtLog.e(TAG,"btConnect: " + device.getBondState());
        // The device is stored only after connectGatt returns a GATT, and it is the device that
        // every state and data callback reports.
        baseBluetoothDevice = device;
        // Reports CONNECTING to the listener on the main looper.
        setConnectionState(BluetoothConnState.STATE_CONNECTING);

        BtLog.e("fs","connect 1");

        return BluetoothErrCode.FT_SUCCESS;
    }
}
