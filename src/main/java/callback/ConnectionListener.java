/*
 * PaymentInitiator takes onResult with status 0 and a non-null response as the payment's settings;
 * any other status, or onError, ends the screen with result 2.
 */
package callback;

import model.PaymentResponse;

public interface ConnectionListener {
    void onResult(PaymentResponse response, String data, int status);
    void onError(int errorCode);
}
