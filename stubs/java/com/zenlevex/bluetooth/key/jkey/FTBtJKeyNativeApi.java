package com.zenlevex.bluetooth.key.jkey;

/**
 * 蓝牙密钥面向Native层接口。
 *
 * Stand-in for the key vendor's native (JNI) library, which can't be had: plain Java bodies for its
 * three native methods. A key answers in frames of a two-byte big-endian length and that many bytes
 * (the APDU answer with its status word); a frame may come in several chunks.
 */
public class FTBtJKeyNativeApi {

	private static byte[] recvBuf = new byte[0];
	private static byte[] answer;

	/**
	 * These are the return values of native_dataAnalyzer: 0 means complete, 1 means keep
	 * receiving, 2 means discard.
	 */
	public static final int JNI_RECV_DATA_INCOMPLETE = 1;
	public static final int JNI_RECV_DATA_ERR = 2;
	public static final int JNI_RECV_DATA_SUCCESS = 0;

	/**
	 * 判断数据长度是否完整
	 * 
	 * @param data
	 *            接收到的所有数据
	 * @param dataLen
	 *            长度
	 * @return 0-数据长度完整 1-数据未接收完全,需要继续接收 2-数据接收错误,放弃接收
	 */
	public static int native_dataAnalyzer(byte[] data, int dataLen) {
		if (dataLen < 2) {
			return JNI_RECV_DATA_INCOMPLETE;
		}
		int frameLen = 2 + (((data[0] & 0xff) << 8) | (data[1] & 0xff));
		return dataLen == frameLen ? JNI_RECV_DATA_SUCCESS
				: dataLen < frameLen ? JNI_RECV_DATA_INCOMPLETE : JNI_RECV_DATA_ERR;
	}

	/**
	 * 接收数据
	 * 
	 * @param rawData
	 *            当前接收到的数据
	 * @param rawDataSize
	 *            接收数据的长度
	 * @return 0-数据长度完整 非0-数据未接收完全,需要继续接收
	 */
	public static synchronized int native_recvData(byte[] rawData, int rawDataSize) {
		byte[] buf = java.util.Arrays.copyOf(recvBuf, recvBuf.length + rawDataSize);
		System.arraycopy(rawData, 0, buf, recvBuf.length, rawDataSize);
		int state = native_dataAnalyzer(buf, buf.length);
		recvBuf = state == JNI_RECV_DATA_INCOMPLETE ? buf : new byte[0];
		if (state == JNI_RECV_DATA_SUCCESS) {
			answer = java.util.Arrays.copyOfRange(buf, 2, buf.length);
		}
		return state;
	}

	/** The last whole answer that native_recvData took (without its length), as the library hands it to its caller; null once taken. */
	public static synchronized byte[] takeAnswer() {
		byte[] a = answer;
		answer = null;
		return a;
	}

	/**
	 * 连接状态改变，初始化或清除数据
	 * 
	 * @param connected
	 *            0-未连接 非0-已连接
	 * @return 0-正常 非0-异常
	 */
	public static synchronized int native_connectChange(int connected) {
		recvBuf = new byte[0];
		answer = null;
		return 0;
	}

}
