package com.zenlevex.bluetooth.sdk.scan.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;

import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.device.classic.ClassicBluetoothDevice;
import com.zenlevex.bluetooth.sdk.scan.BluetoothScanFilter;
import com.zenlevex.bluetooth.sdk.scan.IBluetoothScan;
import com.zenlevex.bluetooth.sdk.scan.IBluetoothScanCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.util.List;

/**
 * Classic scan through BluetoothAdapter.startDiscovery; each ACTION_FOUND broadcast is checked
 * against the filters as LeBluetoothScan does. An inquiry result carries no service UUIDs and no
 * manufacturer data, so a filter that asks for either never matches here.
 */
public final class ClassicBluetoothScan implements IBluetoothScan {

    private final String TAG = ClassicBluetoothScan.class.getSimpleName();

    private boolean isScanning;
    private BluetoothAdapter mBtAdapter;
    private Context mContext;
    private List<BluetoothScanFilter> mBtScanFilter;
    private IBluetoothScanCallback mBtScanCallback;

    private BroadcastReceiver discoveryReceiver;
    private Runnable scanRunnable;
    private Handler mUiHandler;

    /**
     * Shared by stopBtScan and the timeout runnable: stops discovery, unregisters the receiver,
     * clears the session state and reports onScanStopped.
     */
    synchronized private void cancelDiscovery() {
        if (!isScanning) {
            return;
        }
        mBtAdapter.cancelDiscovery();
        mContext.unregisterReceiver(discoveryReceiver);
        discoveryReceiver = null;
        isScanning = false;
        mBtScanFilter = null;
        mUiHandler = null;
        mBtAdapter = null;
        mContext = null;
        mBtScanCallback.onScanStopped();
        mBtScanCallback = null;
    }

    private void initDiscoveryReceiver() {
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // An inquiry ends by itself after about 12 s; it is started again so that,
                    // as with the LE scan, the session lasts until the timeout or stopBtScan.
                    if (isScanning && mBtAdapter != null) {
                        mBtAdapter.startDiscovery();
                    }
                    return;
                }
                if (!BluetoothDevice.ACTION_FOUND.equals(action)) {
                    return;
                }
                BtLog.i(TAG, "onReceive ACTION_FOUND");
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null || mBtScanCallback == null) {
                    return;
                }
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String devName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                if (devName == null) {
                    devName = btDevice.getName();
                }
                if (devName != null) {
                    devName = devName.trim();
                }

                // Same rule as LeBluetoothScan: a result is reported if it matches any one
                // filter, a null field places no condition, and no filters report every result.
                if (mBtScanFilter != null && mBtScanFilter.size() > 0) {
                    boolean matched = false;
                    for (BluetoothScanFilter filter : mBtScanFilter) {
                        String filterName = filter.getDeviceName();
                        String filterPre = filter.getDeviceNamePrefix();
                        String filterAddr = filter.getDeviceAddress();
                        List<ParcelUuid> filterUuids = filter.getServiceUuids();

                        if ((filterName != null && !filterName.equals(devName))
                                || (filterAddr != null && !filterAddr.equals(btDevice.getAddress()))
                                || filter.getManufacturerData() != null
                                || rssi > filter.getDeviceMaxRssi()
                                || rssi < filter.getDeviceMinRssi()
                                || (filterUuids != null && !filterUuids.isEmpty())
                                || (filterPre != null && (devName == null || !devName.startsWith(filterPre))))
                            continue;
                        matched = true;
                        break;
                    }
                    if (!matched) {
                        return;
                    }
                }

                ClassicBluetoothDevice device = new ClassicBluetoothDevice.ClassicBuilder(btDevice)
                        .setBluetoothDeviceType(BluetoothDeviceType.BLUETOOTH_CLASSIC)
                        .setBtDevRssi(rssi)
                        .build();
                // Broadcasts arrive on the main thread, where LeBluetoothScan also reports.
                mBtScanCallback.onScanDevice(device);
            }
        };
    }

    @Override
    public BluetoothErrCode startBtScan(Context context, int timeout, List<BluetoothScanFilter> filter, IBluetoothScanCallback callback) {
        // A second start while scanning is ignored, as in LeBluetoothScan.
        if (isScanning) {
            return BluetoothErrCode.FT_SUCCESS;
        } else if (context == null || callback == null) {
            return BluetoothErrCode.FT_INVALID_PARAMETER;
        }

        BluetoothManager btMgr = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));
        if ((btMgr == null) || ((mBtAdapter = btMgr.getAdapter()) == null)) {
            return BluetoothErrCode.FT_BT_NOT_SUPPORT;
        }

        if (!mBtAdapter.isEnabled()) {
            return BluetoothErrCode.FT_BT_NOT_ENABLED;
        }

        initDiscoveryReceiver();
        // Registered on the application context so the receiver does not depend on the lifetime
        // of the caller's context.
        mContext = context.getApplicationContext();
        mBtScanFilter = filter;
        mBtScanCallback = callback;
        mUiHandler = new Handler(context.getMainLooper());
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                cancelDiscovery();
            }
        };

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(discoveryReceiver, intentFilter);

        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        if (!mBtAdapter.startDiscovery()) {
            BtLog.e(TAG, "startDiscovery failed");
            mContext.unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
            mBtScanFilter = null;
            mBtScanCallback = null;
            mUiHandler = null;
            mContext = null;
            return BluetoothErrCode.FT_FAILED;
        }

        // The timeout is in seconds, as in LeBluetoothScan; zero or negative runs until stopBtScan.
        if (timeout > 0) {
            mUiHandler.postDelayed(scanRunnable, timeout * 1000);
        }

        isScanning = true;
        mBtScanCallback.onScanStarted();

        return BluetoothErrCode.FT_SUCCESS;
    }

    @Override
    public synchronized BluetoothErrCode stopBtScan() {
        BtLog.i(TAG, "stopBtScan enter");
        if (!isScanning) {
            return BluetoothErrCode.FT_SUCCESS;
        }

        // Cancel the pending timeout so cancelDiscovery does not run a second time.
        if (scanRunnable != null) {
            mUiHandler.removeCallbacks(scanRunnable);
            scanRunnable = null;
        }

        cancelDiscovery();

        return BluetoothErrCode.FT_SUCCESS;
    }
}
