/*
 * Starts a bond with one device and exposes its outcome as a blocking result. buildPair registers
 * a receiver for bond-state broadcasts and requests the bond; the receiver sets the result and
 * releases a one-count latch when this device becomes bonded or falls back from bonding to none.
 * get waits on that latch with a timeout, latchCountDown releases it early, and finalize
 * unregisters the receiver and cancels a bond still in progress. The caller runs buildPair, then
 * get, then finalize, as BaseBluetoothDevice.bind does.
 */
package com.zenlevex.bluetooth.sdk.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CreatBondFuture {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Shared by the broadcast thread, get and latchCountDown; the first countDown decides when get
     * returns.
     */
    private volatile CountDownLatch mCountDownLatch;

    /**
     * Written on the broadcast thread before countDown and read in get after await, so the waiting
     * thread sees the final value.
     */
    private volatile boolean mResult;

    private BluetoothDevice mDevice;
    private Context mContext;
    /**
     * Set only when buildPair registers; finalize checks it so a future that never registered
     * skips unregistering.
     */
    private BondBroadcastReceiver mReceiver;

    public CreatBondFuture(Context context, BluetoothDevice device) {
        mContext = context;
        mDevice = device;
        mResult = false;
        mCountDownLatch = new CountDownLatch(1);
    }

    @SuppressLint("NewApi")
    public boolean buildPair() {
        // Already bonded: the latch is released up front so get returns true at once, and no
        // receiver is registered.
        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            mResult = true;
            mCountDownLatch.countDown();
            return true;
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mReceiver = new BondBroadcastReceiver();
        // Registered on the application context before the bond request so the first state change
        // cannot be missed; finalize unregisters on the same context.
        mContext.getApplicationContext().registerReceiver(mReceiver, filter);

        // createBond is public from API 19; older systems call the same method by reflection.
        if (Build.VERSION.SDK_INT >= 19) {
            return mDevice.createBond();
        }

        try {
            Method createBondMethod = mDevice.getClass().getMethod("createBond");
            Object createrBondObject = createBondMethod.invoke(mDevice);
            return (boolean) createrBondObject;
        } catch (Exception e) {
            BtLog.e(TAG, e.toString(), e);
            return false;
        }
    }

    class BondBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                return;
            }

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }

            // Broadcasts about other devices are ignored, matched by hardware address.
            if (!device.getAddress().equals(mDevice.getAddress()))
                return;

            int cur = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

            switch (cur) {
                case BluetoothDevice.BOND_NONE:
                    // NONE after BONDING means the attempt failed; NONE from any other prior state
                    // is not treated as an outcome.
                    if (BluetoothDevice.BOND_BONDING == prev) {
                        mResult = false;
                        mCountDownLatch.countDown();
                    }
                    break;
                // BONDING is intermediate and keeps the wait going.
                case BluetoothDevice.BOND_BONDING:
                    break;
                case BluetoothDevice.BOND_BONDED:
                    mResult = true;
                    mCountDownLatch.countDown();
                    break;
                // Any other value, including the -1 default for a missing extra, ends the wait as
                // a failure.
                default:
                    mResult = false;
                    mCountDownLatch.countDown();
                    break;
            }
        }
    };

    /**
     * Called explicitly after get; the receiver field is cleared so a second call does not
     * unregister again.
     */
    @Override
    public void finalize() {
        if (null != mReceiver) {
            mContext.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // A bond still in BONDING after the wait, from a timeout or cancel, is aborted through the
        // hidden cancelBondProcess method.
        if (BluetoothDevice.BOND_BONDING == mDevice.getBondState()) {
            try {
                Method cancelBondProcessMethod = BluetoothDevice.class.getMethod("cancelBondProcess");
                Object cancelBondProcessObject = cancelBondProcessMethod.invoke(mDevice);
                boolean result = (boolean) cancelBondProcessObject;
            } catch (Exception e) {
                BtLog.e(TAG, e.toString(), e);
            }
        }
    }

    public boolean get(long timeout, TimeUnit units) throws InterruptedException,
            TimeoutException {
        // await returning false means the timeout passed with no outcome, which becomes a
        // TimeoutException.
        if (!mCountDownLatch.await(timeout, units)) {
            throw new TimeoutException("await() timeout");
        }
        return mResult;
    }

    /**
     * 解除CountDownLatch锁.
     */
    public void latchCountDown() {

        // Releasing early makes get return the current mResult, false unless a bonded broadcast
        // already arrived.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
    }
}
