/*
 * Broadcast receiver that logs the adapter state carried in a state-changed intent. It reads
 * EXTRA_STATE and writes one info line for off, on, turning off or turning on; any other value is
 * ignored. It does nothing beyond logging and keeps no state.
 */
package com.zenlevex.bluetooth.sdk.BluetoothUtil;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlevex.bluetooth.sdk.utils.BtLog;

public class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The -1 default matches no case, so an intent without the extra is silently ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                BtLog.i("BluetoothStateReceiver onReceive", "STATE_OFF");
                break;
            case BluetoothAdapter.STATE_ON:
                BtLog.i("BluetoothStateReceiver onReceive", "STATE_ON");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                BtLog.i("BluetoothStateReceiver onReceive", "STATE_TURNING_OFF");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                BtLog.i("BluetoothStateReceiver onReceive", "STATE_TURNING_ON");
                break;
        }
    }


}
