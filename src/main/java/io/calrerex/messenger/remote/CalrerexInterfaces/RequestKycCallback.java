/*
 * Listener receiving a success flag, a message and a single data string.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface RequestKycCallback {
    void callBack(boolean isOk, String msg, String data);
}
