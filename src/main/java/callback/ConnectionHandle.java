/*
 * Offers onResponse for a PaymentResponse with a status, and onError for an error code with a
 * mode.
 */
package callback;

import model.PaymentResponse;

public interface ConnectionHandle {
    void onResponse(PaymentResponse response, int status);
    void onError(int errorCode, int mode);
}
