/*
 * Single-method callback carrying a result flag, SejamData and an error text.
 */
package rb;

import io.calrerex.messenger.models.sejam.SejamData;

public interface SejamCallback {
    void onResult(boolean result, SejamData model, String errorText);
}
