/*
 * Listener receiving a success flag, a message and a string passed as encFile.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface EncFileCallBanck {
    void callback(boolean isOk, String msg, String encFile);
}
