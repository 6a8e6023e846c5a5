/*
 * Success carries nothing, while an error hands a HorizonException to the implementer.
 */
package hb;

import io.calrerex.messenger.models.HorizonException;

public interface TransactionResultCallback {
    void onSuccess();
    void onError(HorizonException error);
}
