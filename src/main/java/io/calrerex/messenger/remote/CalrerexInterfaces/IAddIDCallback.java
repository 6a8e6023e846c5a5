/*
 * Listener receiving one data string, a success flag, an integer code and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface IAddIDCallback {
    void getAddIdResponse(String data, boolean isOk, int code, String message);
}
