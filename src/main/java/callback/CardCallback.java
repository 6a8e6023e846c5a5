/*
 * Offers onResult with message, data, status, a KeyValueItem list, an error flag and code, and
 * onError with a code alone.
 */
package callback;

import java.util.ArrayList;
import model.KeyValueItem;

public interface CardCallback {
    void onResult(String message, String data, int status, ArrayList<KeyValueItem> items, boolean isError, int errorCode);
    void onError(int errorCode);
}
