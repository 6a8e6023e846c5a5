/*
 * Runs one RFCOMM serial link to a classic Bluetooth device, from connecting through data exchange
 * to teardown. initBtConnect must run first, because it sets the context and main-thread handler
 * that every later step uses. btConnect builds a ConnectThread, which creates the socket and
 * registers an ACL receiver; it then reports CONNECTING, and the thread's blocking connect reports
 * CONNECTED or falls into establishConnectionFail. sendDataRecvByCallback starts one
 * CommunicateThread on first use; it reads chunks and hands them to the receive callback, while
 * writes run on the caller's thread. A user disconnect, an ACL disconnect, a read failure and a
 * connect failure all route through ConnectThread.disconnect to destroyBtConnect, which resets the
 * fields and reports DISCONNECTED with mDisconnectReason.
 */
package com.zenlevex.bluetooth.sdk.device.classic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.zenlevex.bluetooth.sdk.BluetoothConnState;
import com.zenlevex.bluetooth.sdk.BluetoothDisConnReason;
import com.zenlevex.bluetooth.sdk.BluetoothErrCode;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothConnCallback;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 经典蓝牙连接类
 *
 */
public class ClassicBluetoothCommunicate {

	private final String TAG = getClass().getSimpleName();

	/** 经典蓝牙串口服务UUID */
	private final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** 当前连接状态，默认disconnect */
	private BluetoothConnState mConnectionState = BluetoothConnState.STATE_DISCONNECTED;
	/** 断开蓝牙连接的理由  */
	private BluetoothDisConnReason mDisconnectReason = BluetoothDisConnReason.DISCONNECT;

	/**
	 * Set only by initBtConnect; its application context registers and unregisters the ACL
	 * receiver.
	 */
	private Context mContext;
	/**
	 * Bound to the main looper, so connection-state callbacks run on the main thread whichever
	 * worker thread changes the state.
	 */
	private Handler mUiHandler;
	/** 接收数据的线程 */
	private CommunicateThread mCommunicateThread;
	/** 接收数据的回调 */
	private IBluetoothRecvCallback mBtRecvDataCallback;
	/** 蓝牙连接状态变化回调 */
	private IBluetoothConnCallback mBtConnChangedCallback;
	/** 在connect里面用到的变量 */
	private ConnectThread mConnectThread;
	/**
	 * Created by the ConnectThread constructor, connected in its run, read and written through by
	 * CommunicateThread, and closed by whichever path tears the link down.
	 */
	private BluetoothSocket mBluetoothSocket;
	private BluetoothDevice mBluetoothDevice;
	/**
	 * The wrapper handed to every connection and data callback; btConnect assigns it before the
	 * first state change is posted.
	 */
	private BaseBluetoothDevice baseBluetoothDevice;

	/**
	 * 连接失败后需要做的工作
	 */
	private void establishConnectionFail() {
		// Must be set before disconnecting, because the posted DISCONNECTED callback reads
		// mDisconnectReason when it runs.
		mDisconnectReason = BluetoothDisConnReason.CONNECT_FAIL;
		// 只有在已经关闭了接收数据线程之后才能socket的close
		if (mConnectThread != null) {
			// No reader exists yet during connect, so this path closes the socket directly and
			// calls destroyBtConnect.
			mConnectThread.disconnect();
		}
	}

	/**
	 * 蓝牙连接状态
	 * @param paramBtConnectionState 状态
	 */
	private synchronized void setConnectionState(final BluetoothConnState paramBtConnectionState) {
		// Synchronized so the state field and the posted callback follow one order across the
		// connect, reader and caller threads.
		BtLog.i(TAG,"setConnectionState enter");
		mConnectionState = paramBtConnectionState;
		switch (paramBtConnectionState) {
			case STATE_CONNECTING:
			case STATE_CONNECTED:
			case STATE_DISCONNECTING:
				// Non-final states are posted with the value captured at call time and a null
				// reason.
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mBtConnChangedCallback.onBtConnectionStateChanged(baseBluetoothDevice,paramBtConnectionState, null);
					}
				});
				break;
			case STATE_DISCONNECTED:
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reads mConnectionState and mDisconnectReason when the runnable executes,
						// not when it was posted.
						mBtConnChangedCallback.onBtConnectionStateChanged(baseBluetoothDevice,mConnectionState, mDisconnectReason);
					}

				});
				break;
			default:
				break;
		}
	}

	/**
	 * Guards against unregistering twice: set in the ConnectThread constructor, cleared by
	 * btDisconnect or destroyBtConnect.
	 */
	private boolean mReceiverRegistered = false;

	private BroadcastReceiver mConnectStateChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// An ACL drop is reported with reason DISCONNECT rather than CONNECT_FAIL.
				mDisconnectReason = BluetoothDisConnReason.DISCONNECT;
				// 只有在已经关闭了接收数据线程之后才能socket的close
				if (mConnectThread != null) {
					mConnectThread.disconnect();
				}
			}
		}
	};

	/**
	 * 接收数据线程
	 */
	private class CommunicateThread extends Thread {
		private InputStream mInStream;
		private OutputStream mOutStream;
		/**
		 * Size of the single buffer that run allocates; each read delivers at most this many
		 * bytes.
		 */
		private int mReadBuffer;

		/**
		 * Volatile because run sets it on the reader thread while cancelRead and the send path's
		 * spin-wait touch it from other threads.
		 */
		private volatile boolean keepRead; // 是否继续接收数据标志

		/**
		 * 接收数据线程构造函数 获得设备输入输出流。
		 * mBluetoothSocket为ConnectThread中获取成功的socket
		 *
		 * @param paramReadBufferSize 接收缓冲区大小
		 */
		public CommunicateThread(int paramReadBufferSize) throws IOException {

			// Requires the socket made by ConnectThread; before btConnect this fails and the send
			// returns FT_FAILED.
			if (mBluetoothSocket == null) {
				throw new IOException("state is disconnect");
			}

			mInStream = mBluetoothSocket.getInputStream();
			mOutStream = mBluetoothSocket.getOutputStream();
			mReadBuffer = paramReadBufferSize;
		}

		/**
		 * 该方法：关闭输入输出流，关闭socket。
		 */
		public void cancelRead() {
			// Cleared first so the read that fails once the streams close is seen as expected and
			// does not call cancelRead again.
			keepRead = false;

			try {
				mOutStream.close();
				mInStream.close();
				mBluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Resets the fields and posts DISCONNECTED with whatever reason was set beforehand.
			destroyBtConnect();
		}

		public boolean isRunning(){
			return keepRead;
		}

		/**
		 * 该方法：接收数据线程，一旦有数据过来，会立即把 数据及数据长度 传递出去
		 */
		@Override
		public void run() {
			int len;
			// The same array is reused for every read, so a callback must copy the first len bytes
			// before the next read overwrites them.
			byte[] buffer = new byte[mReadBuffer];
			keepRead = true;
			while (keepRead) {
				try {
					// 需要注意的是：此方法是一个阻塞方法，只有在读到数据时才会返回数据长度
					len = mInStream.read(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException is handled like end of stream, so either one ends the loop.
					len = -1;
				}

				if (len < 0) {
					// Still true means the link dropped without cancelRead, so the reader tears
					// down itself; false means cancelRead already ran.
					if (keepRead) {
						mDisconnectReason = BluetoothDisConnReason.DISCONNECT;
						cancelRead();
					}
					break;
				}

				// 经典蓝牙收到数据的回调
				if (null != mBtRecvDataCallback) {
					// Runs on this reader thread, not the main thread.
					mBtRecvDataCallback.onDataAvailable(baseBluetoothDevice, buffer, len);
				}
			}
		}

		/**
		 * 该方法：输出流中写入数据。
		 * @param stream 需要写的数据
		 * @param len 数据长度
		 * @return true：写入成功      false：写入失败
		 */
		public boolean writeData(byte[] stream, int len) {
			// Refuses to write until run has set the flag or after cancelRead, returning false.
			if (!keepRead) {
				return keepRead;
			}
			try {
				// Blocking write on the caller's thread; only the first len bytes are sent.
				mOutStream.write(stream, 0, len);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	private class ConnectThread extends Thread {
		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice bluetoothDevice) throws IOException {
			// The socket exists but is not connected until run calls connect.
			mBluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(BT_UUID);

			// 注册广播接收器
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			// Registered through the application context so the same context can unregister it in
			// btDisconnect or destroyBtConnect.
			mContext.getApplicationContext().registerReceiver(mConnectStateChangedReceiver, filter);
			mReceiverRegistered = true;
		}

		/**
		 * 如果接收数据线程未启动(mCommunicateThread为空)，直接关闭socket；
		 * 否则由接收数据线程关闭输入输出流和socket。
		 */
		public synchronized void disconnect() {
			// With no reader this closes the socket directly; otherwise cancelRead closes the
			// streams and socket and then calls destroyBtConnect.
			if(mCommunicateThread == null) {
				try {
					mBluetoothSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				destroyBtConnect();
			}else{
				mCommunicateThread.cancelRead();
			}
		}

		/**
		 * 连接
		 */
		@Override
		public void run() {
			try {
				// socket.connect是个阻塞方法，函数结束则代表着结果已经返回了。
				mBluetoothSocket.connect();
			} catch (Exception e) {
				e.printStackTrace();
				// 连接失败后需要做的工作
				establishConnectionFail();
				return;
			}

			// 设置连接成功了
			setConnectionState(BluetoothConnState.STATE_CONNECTED);

		}
	}

	/**
	 * 经典蓝牙连接
	 * @param paramBtDevice 连接设备
	 * @param btConnChangedCallback 蓝牙连接或断开时回调
	 *
	 * @return 错误代码
	 */
	public BluetoothErrCode btConnect(final BaseBluetoothDevice paramBtDevice,
                        final IBluetoothConnCallback btConnChangedCallback) {
		BtLog.i(TAG,"btConnect enter");
		// 参数判空
		if (paramBtDevice == null || btConnChangedCallback == null) {
			return BluetoothErrCode.FT_INVALID_PARAMETER;
		}

		// 获取bluetoothDevice
		mBluetoothDevice = paramBtDevice.getBluetoothDevice();
		// A wrapper with no underlying device is rejected before any state or callback changes.
		if (null == mBluetoothDevice) {
			return BluetoothErrCode.FT_INVALID_PARAMETER;
		}

		// 保存连接后的回调
		mBtConnChangedCallback = btConnChangedCallback;

		// 启动连接线程
		try {
			// If socket creation throws, no state change is posted and the callback is never
			// called.
			mConnectThread = new ConnectThread(mBluetoothDevice);
		} catch (IOException e) {
			e.printStackTrace();
			return BluetoothErrCode.FT_FAILED;
		}
		// Assigned before CONNECTING is posted so that callback receives the device.
		this.baseBluetoothDevice = paramBtDevice;

		// 设置连接中
		setConnectionState(BluetoothConnState.STATE_CONNECTING);
		// Started after CONNECTING is set: a connect that returns at once would otherwise be overwritten by it.
		mConnectThread.start();
		// Success only means the attempt started; the outcome arrives later through the connection
		// callback.
		return BluetoothErrCode.FT_SUCCESS;
	}

	/**
	 * 经典蓝牙断开
	 */
	public void btDisconnect() {
		BtLog.i(TAG,"btDisconnect enter");
		mDisconnectReason = BluetoothDisConnReason.DISCONNECT;
		// 只有在已经关闭了接收数据线程之后才能socket的close
		if (mConnectThread != null) {
			// If the receiver is still registered, unregister it here before the disconnect below.
			if (mReceiverRegistered) {
				// The flag is cleared after unregistering so that destroyBtConnect does not
				// unregister the same receiver a second time.
				mContext.getApplicationContext().unregisterReceiver(mConnectStateChangedReceiver);
				mReceiverRegistered = false;
			}
			mConnectThread.disconnect();
		}
	}

	/**
	 * 该方法：复位各参数值。
	 */
	public void destroyBtConnect() {
		// Called from cancelRead or ConnectThread.disconnect, on whichever thread is tearing down.
		BtLog.i(TAG,"destroyBtConnect enter");
		mCommunicateThread = null;
		mConnectThread = null;

		if (mReceiverRegistered) {
			mContext.getApplicationContext().unregisterReceiver(mConnectStateChangedReceiver);
			mReceiverRegistered = false;
		}
		// 设置蓝牙连接状态
		setConnectionState(BluetoothConnState.STATE_DISCONNECTED);
	}

	/**
	 * 该方法：得到当前蓝牙连接状态
	 * @return 连接状态
	 */
	public BluetoothConnState getConnectionState() {
		// May be read on any thread while worker threads change it.
		return mConnectionState;
	}

	/**
	 * 接口初始化
	 * @param paramContext 上下文
     * @return 错误代码
     */
	public BluetoothErrCode initBtConnect(Context paramContext) {
		BtLog.i(TAG,"initBtConnect enter");
		if(null == paramContext) {
			return BluetoothErrCode.FT_INVALID_PARAMETER;
		}

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null == bluetoothAdapter) {
			return BluetoothErrCode.FT_BT_NOT_SUPPORT;
		}

		if (!bluetoothAdapter.isEnabled()) {
			return BluetoothErrCode.FT_BT_NOT_ENABLED;
		}

		mContext = paramContext;
		mUiHandler = new Handler(mContext.getMainLooper());
		// Returns to DISCONNECTED so a communicator starts from a known state.
		mConnectionState = BluetoothConnState.STATE_DISCONNECTED;
		return BluetoothErrCode.FT_SUCCESS;
	}

	/**
	 * 	发送数据，并异步接收数据
	 * @param sendData 待发送数据
	 * @param sendDataLength 发送数据长度
	 * @param readBufferSize 接收缓冲区大小
     * @param callback 数据接收异步回调
	 * @return 错误代码
     */
	public BluetoothErrCode sendDataRecvByCallback(byte[] sendData, int sendDataLength, int readBufferSize, IBluetoothRecvCallback callback) {

		// Replaced on every call even while the reader runs; a null callback makes later chunks go
		// undelivered.
		mBtRecvDataCallback = callback;

		// Only the first call after connecting creates the reader, so readBufferSize is ignored on
		// later calls.
		if(mCommunicateThread == null) {
			try {
				mCommunicateThread = new CommunicateThread(readBufferSize);

			} catch (IOException e) {
				e.printStackTrace();
				return BluetoothErrCode.FT_FAILED;
			}
			// run sets keepRead only once it starts, which is why the next step waits for
			// isRunning.
			mCommunicateThread.start();
		}

		//此方法为异步方法，所以需要判断mCommunicateThread线程是否已经运行
		while(!mCommunicateThread.isRunning());

		//向设备发送数据
		return mCommunicateThread.writeData(sendData, sendDataLength)?BluetoothErrCode.FT_SUCCESS:BluetoothErrCode.FT_FAILED;
	}

	/**
	 * 	停止异步接收数据
     */
	public void stopRecvData() {
		// The reader keeps consuming input; chunks read while the callback is null are dropped.
		mBtRecvDataCallback = null;
	}
}
