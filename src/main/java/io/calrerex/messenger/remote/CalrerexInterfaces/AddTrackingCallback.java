/*
 * Single-method listener receiving a success flag and a message string.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface AddTrackingCallback {
    void callback(boolean isOk, String msg);
}
