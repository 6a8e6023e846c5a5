/*
 * Declares the key-facing API that FTBluetoothJKey implements. It covers checking the environment,
 * initializing and finalizing, scanning and connecting, querying the connection and bond results,
 * exchanging APDUs synchronously or asynchronously, and reporting the library version.
 */
package com.zenlevex.bluetooth.key.jkey;

import com.zenlevex.bluetooth.key.FTBtKeyErrCode;

public interface IFTBluetoothKeyInterface {
	FTBtKeyErrCode ftBTKeyComm_CheckBtEnv(boolean openBT);

	FTBtKeyErrCode ftBTKeyComm_Connect(FTBluetoothDevice connectDevice, IFTConnectEventCallback callback);

	FTBtKeyErrCode ftBTKeyComm_Disconnect(FTBluetoothDevice device);

	void ftBTKeyComm_Finalize();

	void ftBTKeyComm_Initialize();

	String ftBTKeyComm_GetLibVersion();

	void ftBTKeyComm_SetBondResult(FTBluetoothDevice device, boolean succeed, int errCode);

	/**
	 * recvApdu and resultLength are outputs; resultLength[0] receives the length of the reply.
	 */
	FTBtKeyErrCode ftBTKeyComm_SendAndRecvSync(FTBluetoothDevice btDevice, byte[] sendApdu, int apduLength,
			byte[] recvApdu, int[] resultLength, int timeout);

	FTBtKeyErrCode ftBTKeyComm_SendAndRecvAsync(final FTBluetoothDevice btDevice, byte[] sendApdu, int apduLength);

	FTBtKeyErrCode ftBTKeyComm_StartScan(int devType, int timeout, final IFTScanCallback callback);

	void ftBTKeyComm_StopScan();

	FTBtKeyErrCode ftBTKeyComm_ConnectDirectly(int devType, String address, int timeout, IFTConnectEventCallback callback);

	FTBtKeyErrCode ftBTKeyComm_IsConnected(FTBluetoothDevice device);
}
