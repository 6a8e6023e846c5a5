/*
 * Listener for one key's connection progress: connecting, connected, and disconnection with its
 * reason as an error code.
 */
package com.zenlevex.bluetooth.key.jkey;

import com.zenlevex.bluetooth.key.FTBtKeyErrCode;

public interface IFTConnectEventCallback {
	public void onFTBtConnecting(FTBluetoothDevice device);

	public void onFTBtConnected(FTBluetoothDevice device);

	public void onFTBtDisconnected(FTBluetoothDevice device, FTBtKeyErrCode errCode);
}
