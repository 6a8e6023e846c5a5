/*
 * Listener receiving three data strings, a success flag, an integer code and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface ICheckUserName {
    void checkUserNameResult(String data, String data1, String data2, boolean isOk, int code, String message);
}
