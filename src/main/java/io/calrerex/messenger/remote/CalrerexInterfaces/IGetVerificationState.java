/*
 * Listener receiving two data strings, a success flag, an integer code and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface IGetVerificationState {
    void getVerificationStatus(String data, String data1, boolean isOk, int code, String message);
}
