/*
 * Runs a Bluetooth LE scan and reports matching devices to an IBluetoothScanCallback on the main
 * thread. startBtScan checks the context, callback, adapter and BLE support, builds a platform
 * callback for the running SDK level (ScanCallback from Lollipop, LeScanCallback from Jelly Bean
 * MR2), starts an unfiltered scan and, if asked, schedules a stop after the timeout. Each
 * advertisement is checked in software against the BluetoothScanFilter list, wrapped in a
 * LeBluetoothDevice with its RSSI and parsed scan record, and posted to the main-thread handler.
 * stopBtScan and the timeout runnable both end in cancelDiscovery, which stops the platform scan,
 * sends onScanStopped and clears the per-scan state so a new scan can start.
 */
package com.zenlevex.bluetooth.sdk.scan.le;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothUtil;
import com.zenlevex.bluetooth.sdk.device.le.LeBluetoothDevice;
import com.zenlevex.bluetooth.sdk.scan.BluetoothScanFilter;
import com.zenlevex.bluetooth.sdk.scan.IBluetoothScan;
import com.zenlevex.bluetooth.sdk.scan.IBluetoothScanCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public final class LeBluetoothScan implements IBluetoothScan {

    private final String TAG = LeBluetoothScan.class.getSimpleName();
    // Manufacturer id whose specific data is compared against the scan filters
    private final int FT_MANU_ID = 0x096E;

    /**
     * True from a successful startBtScan until cancelDiscovery runs; while set, startBtScan
     * returns success without changing anything and ignores its new arguments.
     */
    private boolean isScanning;
    private BluetoothAdapter mBtAdapter;
    private Context mContext;
    /**
     * Null or empty means every advertisement is reported; otherwise filters are alternatives and
     * the first one that matches wins.
     */
    private List<BluetoothScanFilter> mBtScanFilter;
    private IBluetoothScanCallback mBtScanCallback;

    /**
     * Only the callback that matches the SDK level is created, and it must be the same instance
     * later passed to the stop call.
     */
    private ScanCallback newLeScanCallback;
    private BluetoothAdapter.LeScanCallback oldLeScanCallback;
    /**
     * Runs cancelDiscovery when the timeout expires; stopBtScan removes it from the handler so it
     * can't fire after a manual stop.
     */
    private Runnable scanRunnable;
    /**
     * Bound to the context's main looper, so device reports and the timeout stop both run on the
     * main thread.
     */
    private Handler mUiHandler;


    /**
     * Synchronized because it can be reached from the timeout runnable and from stopBtScan; the
     * isScanning check makes a second call return at once.
     */
    synchronized private void cancelDiscovery() {
        if (!isScanning) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                // Stopping needs the same ScanCallback object that was passed to startScan.
                scanner.stopScan(newLeScanCallback);
            }
            newLeScanCallback = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBtAdapter.stopLeScan(oldLeScanCallback);
            oldLeScanCallback = null;
        }
        isScanning = false;
        mBtScanFilter = null;
        mUiHandler = null;
        mBtAdapter = null;
        mContext = null;
        // The listener is told before the field is cleared; device reports already posted find the
        // field null and are dropped.
        mBtScanCallback.onScanStopped();
        mBtScanCallback = null;
    }

    @SuppressLint("NewApi")
    private void initLeScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newLeScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BtLog.i(TAG, "onScanResult enter");
                    if (result == null) {
                        return;
                    }
                    BluetoothDevice btDevice = result.getDevice();
                    int rssi = result.getRssi();
                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord == null) {
                        return;
                    }
                    List<ParcelUuid> uuids = scanRecord.getServiceUuids();
                    String devName = scanRecord.getDeviceName();
                    if (devName != null) {
                        // Trimmed so that a name padded with spaces still matches an exact or
                        // prefix filter.
                        devName = devName.trim();
                    }
                    byte[] manuData = scanRecord.getManufacturerSpecificData(FT_MANU_ID);
                    // Fields are copied to locals so a cancel that clears them during this call
                    // can't switch the list or handler under the loop.
                    final List<BluetoothScanFilter> btScanFilter = mBtScanFilter;
                    final Handler uiHandler = mUiHandler;

                    if (btScanFilter != null && btScanFilter.size() > 0) {
                        for (BluetoothScanFilter filter : btScanFilter) {
                            String filterName = filter.getDeviceName();
                            String filterPre = filter.getDeviceNamePrefix();
                            String filterAddr = filter.getDeviceAddress();
                            byte[] filterManuData = filter.getManufacturerData();
                            List<ParcelUuid> filterUuids = filter.getServiceUuids();
                            int filterMaxRssi = filter.getDeviceMaxRssi();
                            int filterMinRssi = filter.getDeviceMinRssi();

                            // Each check applies only when the filter sets that field; all set
                            // fields must pass. Example: a filter with name "Tag" and RSSI range
                            // -70..0 accepts " Tag " at -65 (trimmed to "Tag") but skips it at
                            // -80. The RSSI bounds are inclusive.
                            if ((filterName != null && !filterName.equals(devName))
                                    || (filterAddr != null && !filterAddr.equals(btDevice.getAddress()))
                                    || (filterManuData != null && !Arrays.equals(filterManuData, manuData))
                                    || rssi > filterMaxRssi
                                    || rssi < filterMinRssi
                                    || (filterUuids != null && (uuids == null || !uuids.containsAll(filterUuids)))
                                    || (filterPre != null && (devName == null || !devName.startsWith(filterPre))))
                                continue;

                            // The raw record is parsed only after a match, so skipped
                            // advertisements cost no parsing.
                            final LeBluetoothParsedScanRecord record = LeBluetoothParsedScanRecord.parseFromBytes(scanRecord.getBytes());
                            final LeBluetoothDevice device = new LeBluetoothDevice.LeBuilder(btDevice)
                                    .setBluetoothDeviceType(BluetoothDeviceType.BLUETOOTH_LE)
                                    .setBtDevRssi(rssi)
                                    .setBleParsedScanRecord(record)
                                    .build();
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked when the post runs, not when it was queued,
                                        // because the scan may have stopped in between.
                                        if (mBtScanCallback != null) {
                                            mBtScanCallback.onScanDevice(device);
                                        }
                                    }
                                });
                            }
                            // Returning after the first match reports each advertisement at most
                            // once, even if several filters match.
                            return;
                        }
                    } else {
                        final LeBluetoothParsedScanRecord record = LeBluetoothParsedScanRecord.parseFromBytes(scanRecord.getBytes());
                        final LeBluetoothDevice device = new LeBluetoothDevice.LeBuilder(btDevice)
                                .setBluetoothDeviceType(BluetoothDeviceType.BLUETOOTH_LE)
                                .setBtDevRssi(rssi)
                                .setBleParsedScanRecord(record)
                                .build();
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBtScanCallback != null) {
                                        mBtScanCallback.onScanDevice(device);
                                    }
                                }
                            });
                        }
                        return;
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // Only logs; isScanning stays true, so the caller still sees a running scan
                    // until stop or timeout.
                    BtLog.e(TAG, "onScanFailed errorCode = " + errorCode);
                }
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            oldLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice btDevice, int rssi, final byte[] scanRecord) {
                    BtLog.i(TAG, "onLeScan enter");
                    // The older API gives only raw bytes, so the record is parsed up front to read
                    // name, UUIDs and manufacturer data; an unparsable record is dropped.
                    final LeBluetoothParsedScanRecord parsedRawData = LeBluetoothParsedScanRecord.parseFromBytes(scanRecord);
                    if (parsedRawData == null) {
                        return;
                    }
                    String devName = parsedRawData.getDeviceName();
                    byte[] manuData = parsedRawData.getManufacturerSpecificData(FT_MANU_ID);
                    List<ParcelUuid> uuids = parsedRawData.getServiceUuids();
                    final List<BluetoothScanFilter> btScanFilter = mBtScanFilter;
                    final Handler uiHandler = mUiHandler;

                    if (btScanFilter != null && btScanFilter.size() > 0) {
                        for (BluetoothScanFilter filter : btScanFilter) {
                            String filterName = filter.getDeviceName();
                            String filterPre = filter.getDeviceNamePrefix();
                            String filterAddr = filter.getDeviceAddress();
                            byte[] filterManuData = filter.getManufacturerData();
                            List<ParcelUuid> filterUuids = filter.getServiceUuids();
                            int filterMaxRssi = filter.getDeviceMaxRssi();
                            int filterMinRssi = filter.getDeviceMinRssi();

                            if ((filterName != null && !filterName.equals(devName))
                                    || (filterAddr != null && !filterAddr.equals(btDevice.getAddress()))
                                    || (filterManuData != null && !Arrays.equals(filterManuData, manuData))
                                    || rssi > filterMaxRssi
                                    || rssi < filterMinRssi
                                    || (filterUuids != null && !(filterUuids.isEmpty()) && (uuids == null || !uuids.containsAll(filterUuids)))
                                    || (filterPre != null && (devName == null || !devName.startsWith(filterPre))))
                                continue;

                            final LeBluetoothDevice device = new LeBluetoothDevice.LeBuilder(btDevice)
                                    .setBluetoothDeviceType(BluetoothDeviceType.BLUETOOTH_LE)
                                    .setBtDevRssi(rssi)
                                    .setBleParsedScanRecord(parsedRawData)
                                    .build();
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mBtScanCallback != null) {
                                            mBtScanCallback.onScanDevice(device);
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    } else {
                        final LeBluetoothDevice device = new LeBluetoothDevice.LeBuilder(btDevice)
                                .setBluetoothDeviceType(BluetoothDeviceType.BLUETOOTH_LE)
                                .setBtDevRssi(rssi)
                                .setBleParsedScanRecord(parsedRawData)
                                .build();
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBtScanCallback != null) {
                                        mBtScanCallback.onScanDevice(device);
                                    }
                                }
                            });
                        }
                    }
                }
            };
        }
    }


    /**
     * Check order fixes which error comes back: invalid arguments, then no adapter, then no BLE,
     * then Bluetooth off. On any error, isScanning stays false and no callback is invoked.
     */
    @Override
    public BluetoothErrCode startBtScan(Context context, int timeout, List<BluetoothScanFilter> filter, IBluetoothScanCallback callback) {
        if (isScanning) {
            return BluetoothErrCode.FT_SUCCESS;
        }
        else if (context == null || callback == null) {
            return BluetoothErrCode.FT_INVALID_PARAMETER;
        }

        BluetoothManager btMgr = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));
        // The adapter is assigned inside the condition and stays set even if a later check returns
        // an error.
        if ((btMgr == null) || ((mBtAdapter = btMgr.getAdapter()) == null)) {
            return BluetoothErrCode.FT_BT_NOT_SUPPORT;
        }
        else if (!BluetoothUtil.isSystemSupportBLE(context)) {
            return BluetoothErrCode.FT_BLE_NOT_SUPPORT;
        }

        if (!mBtAdapter.isEnabled()) {
            return BluetoothErrCode.FT_BT_NOT_ENABLED;
        }

        // Must run before starting the scan, since the callback it builds is the one handed to the
        // platform.
        initLeScanCallback();
        isScanning = false;
        mContext = context;
        mBtScanFilter = filter;
        mBtScanCallback = callback;

        // A new handler per scan; cancelDiscovery clears it, and results that arrive without a
        // handler are not reported.
        mUiHandler = new Handler(context.getMainLooper());
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                cancelDiscovery();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Low-latency mode scans at the highest duty cycle, trading battery for faster
            // discovery.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
            scanner.startScan(null, settings, newLeScanCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBtAdapter.startLeScan(oldLeScanCallback);
        }

        if (timeout > 0) {
            // Timeout is in seconds: 10 becomes 10000 ms. Zero or negative means no automatic
            // stop, so only stopBtScan ends the scan.
            mUiHandler.postDelayed(scanRunnable, timeout * 1000);
        }

        // Set only after the platform scan is started, so a failure above leaves the object able
        // to try again.
        isScanning = true;
        // Called on the caller's thread, not posted to the handler like device reports.
        mBtScanCallback.onScanStarted();

        return BluetoothErrCode.FT_SUCCESS;
    }

    @Override
    public synchronized BluetoothErrCode stopBtScan() {
        BtLog.i(TAG, "stopBtScan enter");
        if (!isScanning) {
            return BluetoothErrCode.FT_SUCCESS;
        }

        // Without this removal, a pending timeout could fire after a later startBtScan and stop
        // the new scan.
        if (scanRunnable != null) {
            mUiHandler.removeCallbacks(scanRunnable);
            scanRunnable = null;
        }

        // Does the actual stop, notifies onScanStopped and resets the state; it returns early if a
        // timeout already ended the scan.
        cancelDiscovery();

        return BluetoothErrCode.FT_SUCCESS;
    }
}
