/*
 * Listener receiving four data strings, a success flag, an integer code and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface VerifyDeviceCallback {
    void checkVerifyDeviceResult(String data, String data1, String data2, String data3, boolean isOk, int code, String message);
}
