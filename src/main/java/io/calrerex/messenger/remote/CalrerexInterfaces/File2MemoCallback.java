/*
 * Listener receiving a success flag, a message and a string passed as memo.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface File2MemoCallback {
    void callback(boolean isOk, String msg, String memo);
}
