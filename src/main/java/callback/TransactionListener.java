/*
 * Has ListenerHandle's shape: a PaymentResponse, message, status, KeyValueItem list, error flag
 * and code, and onTransactionError with a code alone.
 */
package callback;

import java.util.ArrayList;
import model.KeyValueItem;
import model.PaymentResponse;

public interface TransactionListener {
    void onTransactionResult(PaymentResponse response, String message, int status, ArrayList<KeyValueItem> items, boolean isError, int errorCode);
    void onTransactionError(int errorCode);
}
