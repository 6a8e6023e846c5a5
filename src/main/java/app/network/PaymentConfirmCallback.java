/*
 * Passes success, the RefundFinalData result and an error string together.
 */
package app.network;

import io.calrerex.messenger.models.refundfinalrequest.RefundFinalData;

public interface PaymentConfirmCallback {
    void onResult(boolean success, RefundFinalData data, String error);
}
