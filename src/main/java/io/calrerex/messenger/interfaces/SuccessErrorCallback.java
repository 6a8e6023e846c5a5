/*
 * Operation outcome: success with no data, or failure carrying its HorizonException.
 */
package io.calrerex.messenger.interfaces;

import io.calrerex.messenger.models.HorizonException;

public interface SuccessErrorCallback {
    void onSuccess();
    void onError(HorizonException exception);
}
