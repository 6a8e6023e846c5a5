package com.zenlevex.bluetooth.key.jkey;

/**
 * 蓝牙密钥面向Native层接口。
 *
 */
public class FTBtJKeyNativeApi {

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
	public static native int native_dataAnalyzer(byte[] data, int dataLen);

	/**
	 * 接收数据
	 * 
	 * @param rawData
	 *            当前接收到的数据
	 * @param rawDataSize
	 *            接收数据的长度
	 * @return 0-数据长度完整 非0-数据未接收完全,需要继续接收
	 */
	public static native int native_recvData(byte[] rawData, int rawDataSize);

	/**
	 * 连接状态改变，初始化或清除数据
	 * 
	 * @param connected
	 *            0-未连接 非0-已连接
	 * @return 0-正常 非0-异常
	 */
	public static native int native_connectChange(int connected);

}
