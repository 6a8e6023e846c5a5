/*
 * Offers onResponse with a PaymentResponse, message and status, and onError with a code.
 */
package callback;

import model.PaymentResponse;

public interface PaymentCallback {
    void onResponse(PaymentResponse response, String message, int status);
    void onError(int errorCode);
}
