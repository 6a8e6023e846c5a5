/*
 * PaymentInitiator treats onResult as paid only when isError is false, the response is non-null
 * and status is 0, and then returns the response's data.
 */
package callback;

import java.util.ArrayList;
import model.KeyValueItem;
import model.PaymentResponse;

public interface ListenerHandle {
    void onResult(PaymentResponse response, String message, int status, ArrayList<KeyValueItem> items, boolean isError, int errorCode);
    void onError(int errorCode);
}
