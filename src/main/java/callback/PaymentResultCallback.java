/*
 * Passes a TransferResult with an int status.
 */
package callback;

import model.TransferResult;

public interface PaymentResultCallback {
    void onResult(TransferResult result, int status);
}
