/*
 * Validation result: whether the input is valid, plus a message to show.
 */
package io.calrerex.messenger.interfaces;

public interface ValidationCallback {
    void callback(boolean isValid, String message);
}
