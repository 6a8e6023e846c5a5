/*
 * Listener receiving a FieldTO, a success flag, a message and an integer status.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import io.calrerex.messenger.models.FieldTO;

public interface IUpdateCallback {
    void updateResult(FieldTO fieldTO, boolean isOk, String msg, int status);
}
