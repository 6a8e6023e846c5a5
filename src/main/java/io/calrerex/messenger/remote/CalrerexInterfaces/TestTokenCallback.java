/*
 * Listener receiving only a success flag and a message string.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface TestTokenCallback {
    void checkRequestCallback(boolean isOk, String message);
}
