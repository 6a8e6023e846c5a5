/*
 * Offers onPaymentResult with a PaymentResponse, message and status, and onPaymentError with a
 * code.
 */
package callback;

import model.PaymentResponse;

public interface PaymentListener {
    void onPaymentResult(PaymentResponse response, String message, int status);
    void onPaymentError(int errorCode);
}
