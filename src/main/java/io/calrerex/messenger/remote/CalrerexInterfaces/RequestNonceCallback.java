/*
 * Listener receiving a nonce string, a success flag and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface RequestNonceCallback {
    void checkRequestNonceCallback(String nonce, boolean isOk, String message);
}
