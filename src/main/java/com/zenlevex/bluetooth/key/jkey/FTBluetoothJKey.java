/*
 * Wraps the lower Bluetooth SDK in one key-facing API. Callers check the environment, initialize,
 * scan for classic or BLE keys, connect to a scanned device, exchange APDUs and then disconnect or
 * finalize. Scanning fills ScanedDevMap with wrapper-to-SDK device pairs. The shared connection
 * callback adds a device to connectedDevMap and its reverse map once the SDK reports it connected,
 * and removes it on a DISCONNECT. Both send paths look up the SDK device in connectedDevMap and go
 * through the synchronized sendDataAsync. ftBTKeyComm_Initialize must run before connecting or
 * sending, because it creates the maps that those calls dereference.
 */
package com.zenlevex.bluetooth.key.jkey;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;

import com.zenlevex.bluetooth.key.FTBleKeyUUIDs;
import com.zenlevex.bluetooth.key.FTBtKeyErrCode;
import com.zenlevex.bluetooth.key.FTBtKeyRecvDataCallback;
import com.zenlevex.bluetooth.key.FTBtKeyRecvSyncHelper;
import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDeviceType;
import com.zenlevex.bluetooth.sdk.BluetoothDisConnReason;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothStateReceiver;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothSwitch;
import com.zenlevex.bluetooth.sdk.BluetoothUtil.BluetoothUtil;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothConnCallback;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.device.le.LeBluetoothCommUuids;
import com.zenlevex.bluetooth.sdk.device.le.LeBluetoothDevice;
import com.zenlevex.bluetooth.sdk.scan.BluetoothScan;
import com.zenlevex.bluetooth.sdk.scan.BluetoothScanFilter;
import com.zenlevex.bluetooth.sdk.scan.IBluetoothScanCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FTBluetoothJKey implements IFTBluetoothKeyInterface {

	private static final String TAG = FTBluetoothJKey.class.getSimpleName();

	/*
	 * 3：代表经典蓝牙设备
	 */
	public static final int FT_COMMTYPE_BT3 = 3;
	/*
	 * 4：代表蓝牙BLE设备
	 */
	public static final int FT_COMMTYPE_BT4 = 4;

	/**
	 * Returned unchanged by ftBTKeyComm_GetLibVersion.
	 */
	private static final String SDK_VERSION = "2.0.17.0401";

	private final int MANUF_ID = 0x6e09;

	// 设备连接过程中丢失，在连接过程中最多重连的次数
	private int reConnectTimes = 2;

	// 经典蓝牙每次通信使用的缓冲区大小
	private static final int CLASSIC_BUFFER_SIZE = 1024;
	// BLE每包发送的最大字节数
	private static final int BLE_PACKAGE_SIZE = 20;

	// 同步接收数据的默认超时时间（毫秒）
	private static final int DEFAULT_TIMEOUT_MILLISECONDS = 2000;

	/**
	 * Wrapper from the latest ftBTKeyComm_Connect call. The connection callback pairs whichever
	 * SDK device it reports with this value.
	 */
	private FTBluetoothDevice connectDevice = null;

	// 保存设备连接的结果
	private FTBtKeyErrCode connectResult = FTBtKeyErrCode.FT_BTkey_OTHER_ERROR;

	/**
	 * One listener shared by every device. Each Connect call replaces it.
	 */
	private IFTConnectEventCallback mFTConnectEventCallback;

	private static BaseBluetoothDevice connectedDevice;

	/**
	 * Static, and replaced by every getInstance call. Finalize sets it to null, so getInstance
	 * must supply a context again before the next use.
	 */
	private static Context mContext;

	/**
	 * Finalize clears this, so the next getInstance builds a fresh instance whose maps stay null
	 * until Initialize.
	 */
	private static FTBluetoothJKey mFTBluetoothJKey;

	/**
	 * Registered in Initialize and unregistered and cleared in Finalize.
	 */
	private BluetoothStateReceiver btStateChangedReceiver;

	/**
	 * Cleared at each StartScan. Duplicates are found with containsKey, so they depend on
	 * FTBluetoothDevice's equals and hashCode.
	 */
	private HashMap<FTBluetoothDevice, BaseBluetoothDevice> ScanedDevMap;
	private HashMap<FTBluetoothDevice, BaseBluetoothDevice> connectedDevMap;
	/**
	 * Reverse of connectedDevMap, filled in the same callback step. On DISCONNECT the callback
	 * uses it to find the wrapper for the SDK device it was given.
	 */
	private HashMap<BaseBluetoothDevice, FTBluetoothDevice> reverCnectedDevMap;

	/**
	 * Stores only the context; the maps are created later by ftBTKeyComm_Initialize.
	 */
	private FTBluetoothJKey(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call constructs the instance. Later calls just swap the static context, so
	 * the same maps and callbacks stay in use.
	 */
	public static FTBluetoothJKey getInstance(Context context) {
		if (mFTBluetoothJKey == null) {
			mFTBluetoothJKey = new FTBluetoothJKey(context);
		} else {
			mContext = context;
		}
		return mFTBluetoothJKey;
	}

	// 并发同步数据使用的锁
	private synchronized FTBtKeyErrCode sendDataAsync(BaseBluetoothDevice btDevice, byte[] sendApdu, int apduLength,
			IBluetoothRecvCallback recvDataHelper) {
		// Classic devices use 1024-byte chunks; BLE switches to 20 below.
		int packageSize = CLASSIC_BUFFER_SIZE;
		LeBluetoothCommUuids uuids = null;
		if (btDevice.getBtType() == BluetoothDeviceType.BLUETOOTH_LE) {
			// If configUUIDs rejects the device's GATT services, nothing is sent and
			// MATCH_UUID_FAIL is returned.
			if (!FTBleKeyUUIDs.configUUIDs(((LeBluetoothDevice) btDevice).getGattService())) {
				BtLog.d(TAG, "sendDataAsync MATCH_UUID_FAIL");
				return FTBtKeyErrCode.FT_BTkey_MATCH_UUID_FAIL;
			}
			// serviceUUID fills both service slots, together with the write characteristic, the
			// notify characteristic and the notify descriptor.
			uuids = new LeBluetoothCommUuids(FTBleKeyUUIDs.serviceUUID, null, FTBleKeyUUIDs.serviceUUID,
					FTBleKeyUUIDs.writeCharUUID, null, FTBleKeyUUIDs.notifyCharUUID, FTBleKeyUUIDs.notifyDescUUID);
			packageSize = BLE_PACKAGE_SIZE;
		}

		// The lock covers only this call. The reply reaches recvDataHelper, which the sync path
		// waits on after the lock is released.
		int errorCode = btDevice.communicate(sendApdu, apduLength, recvDataHelper, packageSize, uuids).getValue();
		return FTBtKeyErrCode.mapErrorCode(errorCode);
	}

	/**
	 * 监测当前使用使用设备是否支持蓝牙以及蓝牙是否在手机端开启。
	 * 
	 * @param openBT
	 *            true 如果发现设备未打开蓝牙自动弹出蓝牙使能对话框开启蓝牙； false 不自动开启蓝牙
	 * @return 该API执行的结果。包括以下的可能: { BTkey_Success 当前设备支持蓝牙且蓝牙处于已经开启状态。
	 *         BTkey_BTNotEnabled 当前设备支持蓝牙但是未开启。 BTkey_NotSupportBT 当前设备不支持蓝牙。 }
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_CheckBtEnv(boolean openBT) {
		BluetoothErrCode result = BluetoothUtil.checkBluetoothEnv();
		if (result != BluetoothErrCode.FT_SUCCESS) {
			if (result == BluetoothErrCode.FT_BT_NOT_ENABLED) {
				// Only the not-enabled case is acted on, and only when openBT is true. Any other
				// failure is mapped and returned as it came.
				if (openBT) {
					// 请求开启蓝牙
					BluetoothSwitch mBTSwitch = new BluetoothSwitch(mContext);
					mBTSwitch.turnOnBt();
					// get() reports whether switching on worked: true becomes FT_SUCCESS and false
					// becomes FT_ENABLE_BT_FAIL.
					if (mBTSwitch.get()) {
						result = BluetoothErrCode.FT_SUCCESS;
					} else {
						result = BluetoothErrCode.FT_ENABLE_BT_FAIL;
					}
				}
			}
		}
		return FTBtKeyErrCode.mapErrorCode(result.getValue());
	}

	/**
	 * 连接到指定的蓝牙设备。
	 * 
	 * @param btDevice
	 *            需要连接的蓝牙设备，必须是扫描到的设备
	 * @param callback
	 *            用来通知连接事件的回调接口
	 * @return 该API执行的结果
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_Connect(FTBluetoothDevice btDevice, IFTConnectEventCallback callback) {
		if (btDevice == null || callback == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}
		if (ScanedDevMap == null || ScanedDevMap.isEmpty()) {
			// 请先调用 StartScan 函数搜索蓝牙设备
		}
		// Only wrappers reported by the current scan resolve. One kept from before a later
		// StartScan cleared the map gives PARA_ERR.
		BaseBluetoothDevice scandDevice = ScanedDevMap.get(btDevice);
		if (scandDevice == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}
		// Stored before connect starts so that callback events can report against this wrapper.
		mFTConnectEventCallback = callback;
		connectDevice = btDevice;
		// Reports only whether the connect started. The outcome arrives later through
		// bluetoothtConnCallback, which fills connectedDevMap.
		return FTBtKeyErrCode.mapErrorCode(scandDevice.connect(mContext, bluetoothtConnCallback).getValue());
	}

	/**
	 * 断开蓝牙连接。
	 * 
	 * @param device
	 *            要断开连接的蓝牙设备，必须是之前已经连接的设备
	 * @return 该API执行的结果。包括以下的可能: { BTKey_Success 断开蓝牙设备成功。 BTkey_NotConnected
	 *         当前的设备没有连接上任何蓝牙设备。 }
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_Disconnect(FTBluetoothDevice device) {
		if (device == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}

		if (connectedDevMap != null && connectedDevMap.isEmpty()) {
			// FT_BTkey_NotConnected 当前的设备没有连接上任何蓝牙设备。
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		// The wrapper must be a key from a connection the callback recorded, not merely a scanned
		// device.
		if (!connectedDevMap.containsKey(device)) {
			// 本次断开的设备和连接的设备不一致
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		BaseBluetoothDevice baseDevice = connectedDevMap.get(device);
		if (baseDevice == null) {
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		// 设备断开时，重设重连次数
		reConnectTimes = 0;
		// The maps are emptied only when the callback later receives DISCONNECT for this device,
		// so the return value does not mean it is already gone.
		baseDevice.disconnect();
		// 设备断开后的成功与否，由监听设备的接口给出通知
		return FTBtKeyErrCode.FT_BTKey_SUCCESS;
	}

	/**
	 * SDK反初始化。
	 */
	@Override
	public void ftBTKeyComm_Finalize() {
		BtLog.i(TAG, "btCommFinalize enter");

		if (btStateChangedReceiver != null) {
			// Matches the application-context registration in Initialize.
			mContext.getApplicationContext().unregisterReceiver(btStateChangedReceiver);
			btStateChangedReceiver = null;
		}

		// Stops any scan still running so its callbacks stop adding to ScanedDevMap.
		BluetoothScan.btCommstopScan();

		// 设备断开时，重设重连次数
		reConnectTimes = 0;

		// Asks every recorded device to disconnect before the maps are cleared below.
		if (connectedDevMap != null && !connectedDevMap.isEmpty()) {
			Collection<BaseBluetoothDevice> disconnectDevices = connectedDevMap.values();
			for (BaseBluetoothDevice d : disconnectDevices) {
				if (d != null) {
					d.disconnect();
				}
			}
		}

		if (ScanedDevMap != null) {
			ScanedDevMap.clear();
		}

		if (connectedDevMap != null) {
			connectedDevMap.clear();
		}

		if (reverCnectedDevMap != null) {
			reverCnectedDevMap.clear();
		}

		// Once the instance is dropped, the next getInstance and Initialize start with empty
		// state.
		mFTBluetoothJKey = null;
		mContext = null;
	}

	/**
	 * SDK初始化。
	 */
	@Override
	public void ftBTKeyComm_Initialize() {
		BtLog.i(TAG, "btCommInitialize enter");
		// 注册蓝牙开关状态变化的广播接收器
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		btStateChangedReceiver = new BluetoothStateReceiver();
		// Lets the SDK follow the adapter being switched on and off while the key API is in use.
		mContext.getApplicationContext().registerReceiver(btStateChangedReceiver, filter);
		// Fresh maps, so entries from an earlier scan or connection are lost.
		ScanedDevMap = new HashMap<FTBluetoothDevice, BaseBluetoothDevice>();
		connectedDevMap = new HashMap<FTBluetoothDevice, BaseBluetoothDevice>(10);
		reverCnectedDevMap = new HashMap<BaseBluetoothDevice, FTBluetoothDevice>(10);
	}

	@Override
	public String ftBTKeyComm_GetLibVersion() {
		return SDK_VERSION;
	}

	/**
	 * 告知SDK配对结果，当前不做任何处理。
	 * 
	 * @param device
	 *            与手机配对的设备信息
	 * @param succeed
	 *            配对结果，true 配对成功， false 配对失败或者没有配对过
	 * @param errCode
	 *            配对失败的错误代码
	 */
	@Override
	public void ftBTKeyComm_SetBondResult(FTBluetoothDevice device, boolean succeed, int errCode) {

	}

	/**
	 * 异步发送Apdu数据，接收的数据交由接收回调处理。
	 * 
	 * @param device
	 *            已经连接的设备，必须是 ConnectDevice 正常返回的值
	 * @param sendApdu
	 *            将要发送的数据 byte[]
	 * @param apduLength
	 *            发送数据的有效长度 int
	 * @return 该API执行的结果。包括以下的可能: { BTKey_Success 发送数据成功。
	 *         BTkey_NotConnected 当前的设备没有连接上任何蓝牙设备。 }
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_SendAndRecvAsync(final FTBluetoothDevice device, byte[] sendApdu, int apduLength) {
		if (device == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}

		if (connectedDevMap != null && connectedDevMap.isEmpty()) {
			// FT_BTkey_NotConnected 当前的设备没有连接上任何蓝牙设备。
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		if (!connectedDevMap.containsKey(device)) {
			// 该设备未连接
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		BaseBluetoothDevice baseDevice = connectedDevMap.get(device);
		if (baseDevice == null) {
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		// A new FTBtKeyRecvDataCallback per send handles the reply. The return value covers only
		// sending.
		IBluetoothRecvCallback recvCallback = new FTBtKeyRecvDataCallback();

		return sendDataAsync(baseDevice, sendApdu, apduLength, recvCallback);

	}

	/**
	 * 发送Apdu数据并等待接收完成。
	 * 
	 * @param device
	 *            已经连接的设备，必须是ConnectDevice正常返回的值
	 * @param sendApdu
	 *            将要发送的数据 byte[]
	 * @param apduLength
	 *            发送数据的有效长度 int
	 * @param recvApdu
	 *            接收数据的缓存,输出参数 byte[]
	 * @param resultLength
	 *            接收数据的有效长度,输出参数 int[]
	 * @param timeout
	 *            等待接收的超时时间，单位毫秒，小于等于0时使用默认值
	 * @return 该API执行的结果。包括以下的可能:
	 *         { BTKey_Success 发送数据成功，同时已经收到返回的数据。 BTkey_NotConnected 当前的设备没有连接上任何蓝牙设备。
	 *         BTKey_RecvBufSmall 接收数据的缓存不够大。 BTkey_RecvDataTimeout 等待超时。
	 *         BTkey_ConcurrentException 线程并发异常。 }
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_SendAndRecvSync(final FTBluetoothDevice device, byte[] sendApdu, int apduLength,
			byte[] recvApdu, int[] resultLength, int timeout) {
		if (device == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}

		if (connectedDevMap != null && connectedDevMap.isEmpty()) {
			// FT_BTkey_NotConnected 当前的设备没有连接上任何蓝牙设备。
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		if (!connectedDevMap.containsKey(device)) {
			// 该设备未连接
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		BaseBluetoothDevice baseDevice = connectedDevMap.get(device);
		if (baseDevice == null) {
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		// Example: a timeout of 0 or -5 waits 2000 ms.
		if (timeout <= 0) {
			timeout = DEFAULT_TIMEOUT_MILLISECONDS;
		}

		// A new helper for each call acts as the future that the reply completes.
		FTBtKeyRecvSyncHelper recvSyncHelper = new FTBtKeyRecvSyncHelper();

		FTBtKeyErrCode errCode = sendDataAsync(baseDevice, sendApdu, apduLength, recvSyncHelper);
		// If sending fails, the method returns without waiting for a reply.
		if (errCode != FTBtKeyErrCode.FT_BTKey_SUCCESS) {
			return errCode;
		}

		try {
			// Blocks up to the timeout for the reply.
			FTBtKeyRecvSyncHelper.RecvData recvData = recvSyncHelper.get(timeout, TimeUnit.MILLISECONDS);

			// A reply can carry its own error code, which is returned without copying any data.
			errCode = recvData.getResultCode();
			if (!(errCode == FTBtKeyErrCode.FT_BTKey_SUCCESS)) {
				return errCode;
			}
			// Example: a 300-byte reply into a 256-byte recvApdu returns RECV_BUF_SMALL, and
			// resultLength is left unchanged.
			if (recvApdu.length < recvData.getResultLength()) {
				return FTBtKeyErrCode.FT_BTKey_RECV_BUF_SMALL;
			}
			System.arraycopy(recvData.getResultData(), 0, recvApdu, 0, recvData.getResultLength());
			// resultLength is a one-element output array; only index 0 is written.
			resultLength[0] = recvData.getResultLength();

		} catch (final InterruptedException e) {
			BtLog.i(TAG, e.toString(), e);
			return FTBtKeyErrCode.FT_BTkey_CONCURRENT_EXCEPTION;
		} catch (final ExecutionException e) {
			BtLog.i(TAG, e.toString(), e);
			return FTBtKeyErrCode.FT_BTkey_CONCURRENT_EXCEPTION;
		} catch (final TimeoutException e) {
			BtLog.i(TAG, e.toString(), e);
			return FTBtKeyErrCode.FT_BTkey_RECV_DATA_TIMEOUT;
		} finally {
			// Runs on every path after a successful send, including success, timeout, a small
			// buffer and interruption.
			baseDevice.stopRecvData();
		}
		return errCode;
	}

	/**
	 * 扫描要连接的设备。
	 * 
	 * @param commType
	 *            需要搜索的蓝牙设备类型，FT_COMMTYPE_BT3 或 FT_COMMTYPE_BT4
	 * @param timeout
	 *            如果在指定的超时时间内没有发现符合过滤条件的设备，就停止搜索，小于等于0时使用默认值。 int
	 * @param btScanCallback
	 *            用来通知搜索事件的回调接口
	 * @return 该API执行的结果。包括以下的可能: { BTkey_Success 启动搜索成功。 BTkey_BTNotEnabled
	 *         蓝牙没有开启。 BTkey_ParaErr 参数错误。 }
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_StartScan(int commType, int timeout, final IFTScanCallback btScanCallback) {
		// The environment is checked before any argument, so a disabled adapter wins over a bad
		// commType.
		BluetoothErrCode result = BluetoothUtil.checkBluetoothEnv();
		if (result != BluetoothErrCode.FT_SUCCESS) {
			return FTBtKeyErrCode.mapErrorCode(result.getValue());
		}

		BluetoothDeviceType btType;
		// Any value other than 3 or 4, such as 5, returns PARA_ERR.
		if (commType == FT_COMMTYPE_BT3) {
			btType = BluetoothDeviceType.BLUETOOTH_CLASSIC;
		} else if (commType == FT_COMMTYPE_BT4) {
			btType = BluetoothDeviceType.BLUETOOTH_LE;
		} else {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}

		if (btScanCallback == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}
		int timeOut;
		// Timeouts of zero or less become 30, which is passed to btCommStartScan unchanged.
		if (timeout <= 0) {
			timeOut = 30;
		} else {
			timeOut = timeout;
		}

		// Old results are dropped, so wrappers from a previous scan no longer connect.
		if (ScanedDevMap != null) {
			ScanedDevMap.clear();
		}

		// Three filters match known service UUIDs and one matches names starting with "FT_".
		final List<BluetoothScanFilter> filterList = new ArrayList<BluetoothScanFilter>();

		BluetoothScanFilter filter = new BluetoothScanFilter.Builder()
				.setServiceUuids(new UUID[] { FTBleKeyUUIDs.NEW_C3_SERVICE }).build();
		BluetoothScanFilter filter1 = new BluetoothScanFilter.Builder()
				.setServiceUuids(new UUID[] { FTBleKeyUUIDs.C4_SERVICE }).build();
		BluetoothScanFilter filter2 = new BluetoothScanFilter.Builder()
				.setServiceUuids(new UUID[] { FTBleKeyUUIDs.ICBC_SERVICE }).build();
		BluetoothScanFilter filter3 = new BluetoothScanFilter.Builder().setDeviceNamePrefix("FT_").build();

		filterList.add(filter);
		filterList.add(filter1);
		filterList.add(filter2);
		filterList.add(filter3);

		return FTBtKeyErrCode.mapErrorCode(BluetoothScan.btCommStartScan(mContext, btType, timeOut, filterList,
				new IBluetoothScanCallback() {

					@Override
					public void onScanDevice(BaseBluetoothDevice scannedDevice) {
						// Wraps the platform device so callers never hold the SDK device object.
						if (scannedDevice != null) {
							FTBluetoothDevice device = new FTBluetoothDevice.Builder(scannedDevice.getBluetoothDevice())
									.build();
							if (ScanedDevMap != null) {
								// A device seen again during the same scan is not put again or
								// reported again.
								if (ScanedDevMap.containsKey(device)) {
									return;
								}
							}
							// Stored before the caller is told, so the caller can call Connect
							// from inside onScanDevice.
							ScanedDevMap.put(device, scannedDevice);
							btScanCallback.onScanDevice(device);
						}
					}

					@Override
					public void onScanStarted() {
						btScanCallback.onScanStarted();
					}

					@Override
					public void onScanStopped() {
						btScanCallback.onScanStopped();
					}

				}).getValue());
	}

	/**
	 * 停止搜索设备。
	 */
	@Override
	public void ftBTKeyComm_StopScan() {
		BluetoothScan.btCommstopScan();
	}

	/**
	 * 通过地址直接连接蓝牙设备，未实现，始终返回 null。
	 * 
	 * @param commType
	 *            蓝牙设备类型
	 * @param address
	 *            需要连接的蓝牙设备的物理地址
	 * @param timeout
	 *            连接的超时时间
	 * @param callback
	 *            用来通知连接事件的回调接口
	 * @return null
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_ConnectDirectly(int commType, String address, int timeout,
			IFTConnectEventCallback callback) {
		return null;
	}

	/**
	 * 监测当前使用使用设备是否连接
	 * 
	 * @return FT_BTKey_ALREADY_CONNECTED 设备已连接；FT_BTkey_NOT_CONNECTED 设备未连接；
	 *         FT_BTkey_PARA_ERR 参数错误
	 */
	@Override
	public FTBtKeyErrCode ftBTKeyComm_IsConnected(FTBluetoothDevice device) {
		if (device == null) {
			return FTBtKeyErrCode.FT_BTkey_PARA_ERR;
		}

		if (this.connectedDevMap != null && this.connectedDevMap.isEmpty()) {
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		if (!this.connectedDevMap.containsKey(device)) {
			// 未知设备是否连接
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		BaseBluetoothDevice baseBTDevice = this.connectedDevMap.get(device);
		if (baseBTDevice == null) {
			return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
		}

		// A device still in the map but in any state other than connected counts as not connected.
		if (baseBTDevice.getState() == BluetoothConnState.STATE_CONNECTED) {
			return FTBtKeyErrCode.FT_BTKey_ALREADY_CONNECTED;
		}

		return FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
	}

	/**
	 * Shared by the first connect and by every retry, so all events for a device come back here.
	 */
	private final IBluetoothConnCallback bluetoothtConnCallback = new IBluetoothConnCallback() {
		@Override
		public void onBtConnectionStateChanged(BaseBluetoothDevice scandDevice, BluetoothConnState btConnectState,
				BluetoothDisConnReason reason) {
			// Events without a platform device are ignored.
			if (scandDevice == null || scandDevice.getBluetoothDevice() == null) {
				return;
			}
			switch (btConnectState) {
			case STATE_CONNECTING:// 正在连接
				if (mFTConnectEventCallback != null) {
					mFTConnectEventCallback.onFTBtConnecting(connectDevice);
				}
				break;
			case STATE_CONNECTED:// 已连接
				// 设备连接成功，重设重连次数
				reConnectTimes = 5;
				if (connectedDevMap != null) {
					// Pairs connectDevice with the reported SDK device, which makes it usable by
					// the send, Disconnect and IsConnected paths.
					connectedDevMap.put(connectDevice, scandDevice);
				}

				if (reverCnectedDevMap != null) {
					reverCnectedDevMap.put(scandDevice, connectDevice);
				}

				if (mFTConnectEventCallback != null) {
					mFTConnectEventCallback.onFTBtConnected(connectDevice);
				}
				break;
			case STATE_DISCONNECTED:
				// 主动断开与非主动断开
				if (mFTConnectEventCallback != null) {
					if (reason == BluetoothDisConnReason.DISCONNECT) {
						// 设备断开后，重设重连次数
						reConnectTimes = 5;
						// The reverse map finds which wrapper this SDK device belonged to. Both
						// maps drop it before the listener is told.
						FTBluetoothDevice device = reverCnectedDevMap.remove(scandDevice);
						connectedDevMap.remove(device);
						// 断开状态回调
						mFTConnectEventCallback.onFTBtDisconnected(device,
								FTBtKeyErrCode.FT_BTkey_CONNECTION_BROKEN);
					}
					// 需要重连的状态
					else if (reason == BluetoothDisConnReason.CONNECT_FAIL) {
						// Example: starting at 5, failures leave 4, 3, 2 and 1 and each retries;
						// the fifth failure leaves 0, reports CONNECT_FAILED and restores 5.
						reConnectTimes--;
						if (reConnectTimes <= 0) {
							reConnectTimes = 5;
							// 未能连接成功
							mFTConnectEventCallback.onFTBtDisconnected(connectDevice,
									FTBtKeyErrCode.FT_BTkey_CONNECT_FAILED);
						} else {
							BtLog.e(TAG, "reconnect");
							// Retries on the same SDK device with this same callback.
							scandDevice.connect(mContext, bluetoothtConnCallback);
						}
					}
				}
				break;
			// Any other state is ignored.
			default:
				break;
			}

		}
	};
}
