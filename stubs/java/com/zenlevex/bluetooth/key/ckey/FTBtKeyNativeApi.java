package com.zenlevex.bluetooth.key.ckey;

import com.zenlevex.bluetooth.key.jkey.FTBtJKeyNativeApi;

/**
 * Stand-in for the vendor's native key library (JNI), which cannot be had here. The vendor
 * declares native_onRecvData as a native method; it cannot load, so this plain Java body hands
 * the received bytes on to the receiving entry that the Java side declares, FTBtJKeyNativeApi.
 */
public class FTBtKeyNativeApi {

    /**
     * 接收数据
     *
     * @param deviceKey   device.hashCode() of the device the chunk came from
     * @param rawData     当前接收到的数据
     * @param rawDataSize 接收数据的长度
     * @return 0-数据长度完整 非0-数据未接收完全,需要继续接收
     */
    public static int native_onRecvData(int deviceKey, byte[] rawData, int rawDataSize) {
        // The jkey receiving entry serves the one connected key and takes no device key. The chunk
        // is copied because the caller may reuse its buffer for the next read.
        byte[] chunk = new byte[rawDataSize];
        System.arraycopy(rawData, 0, chunk, 0, rawDataSize);
        return FTBtJKeyNativeApi.native_recvData(chunk, rawDataSize);
    }
}
