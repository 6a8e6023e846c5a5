/*
 * Turns the Bluetooth adapter on and lets a caller block until the outcome is known. turnOnBt
 * registers a state-change receiver and asks the adapter to enable; get waits on a one-count
 * latch, then unregisters that receiver and returns the result. The latch is released either
 * directly by turnOnBt (no adapter, already on, or enable refused) or later by the receiver when
 * the adapter reaches on or off. Calls must come in that order, and each instance serves one
 * attempt because the latch cannot be reset.
 */
package com.zenlevex.bluetooth.sdk.BluetoothUtil;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CountDownLatch;

public class BluetoothSwitch {

    /**
     * Starts at one, so the first countDown releases get; further countDown calls have no effect.
     */
    private CountDownLatch mSwitchLatch;
    /**
     * Written on the broadcast thread and read by the thread blocked in get, hence volatile.
     */
    private volatile boolean mSwitchResult;
    private Context mContext;

    public BluetoothSwitch(Context context) {
        mContext = context;
        mSwitchLatch = new CountDownLatch(1);
        mSwitchResult = false;
    }

    /**
     * 获取开启蓝牙的结果
     */
    public boolean get() {
        try {
            // Waits with no timeout until turnOnBt or the receiver releases the latch.
            mSwitchLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; the value returned is then whatever was last written.
            Thread.currentThread().interrupt();
        }
        // Unregisters the receiver registered in turnOnBt, which is why get must follow turnOnBt.
        mContext.unregisterReceiver(mReceiver);
        return mSwitchResult;
    }

    /**
     * 去打开蓝牙
     */
    public void turnOnBt() {
        // Registered before enable is called so the STATE_ON broadcast cannot be missed.
        mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            mSwitchResult = false;
            mSwitchLatch.countDown();
        } else if (mBluetoothAdapter.isEnabled()) {
            mSwitchResult = true;
            mSwitchLatch.countDown();
        } else {
            if (mBluetoothAdapter.enable()) {
                // enable only starts the switch; the result stays false and the latch stays closed
                // until the receiver sees STATE_ON or STATE_OFF.
                mSwitchResult = false;
            } else {
                mSwitchResult = false;
                mSwitchLatch.countDown();
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                return;
            }

            int cur = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            int prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            // On and off are final outcomes that release the latch; the turning states are
            // intermediate and keep waiting.
            switch (cur) {
                case BluetoothAdapter.STATE_ON:
                    mSwitchResult = true;
                    mSwitchLatch.countDown();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    mSwitchResult = false;
                    mSwitchLatch.countDown();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                // An unknown state, including the -1 default for a missing extra, ends the wait as
                // a failure.
                default:
                    mSwitchResult = false;
                    mSwitchLatch.countDown();
                    break;
            }
        }
    };
}
