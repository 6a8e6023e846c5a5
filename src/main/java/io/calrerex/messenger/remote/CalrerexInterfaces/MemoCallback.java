/*
 * Listener receiving a success flag, a message and a string passed as receiverPublicKey.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface MemoCallback {
    void callback(boolean isOk, String msg, String receiverPublicKey);
}
