/*
 * Listener receiving a KYCTo object, a success flag, an integer code and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import io.calrerex.messenger.models.KYCTo;

public interface IGetEditDataCallback {
    void getEditDataResponse(KYCTo data, boolean isOk, int code, String message);
}
