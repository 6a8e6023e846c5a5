package com.zenlevex.bluetooth.key.jkey;

/**
 * Scan events of ftBTKeyComm_StartScan. onScanDevice reports each device once per scan.
 */
public interface IFTScanCallback {
	public void onScanStarted();

	public void onScanDevice(FTBluetoothDevice device);

	public void onScanStopped();
}
