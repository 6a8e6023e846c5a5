/*
 * Reports an operation's outcome as a success flag plus a message string.
 */
package io.calrerex.messenger.models.selfSign;

public interface SelfSignCallback {
    public void callback(boolean success, String message);
}
