/*
 * Passes FieldTO first, then success, a message and an int code.
 */
package callbacks;

import io.calrerex.messenger.models.FieldTO;

public interface FieldsCallback {
    void onResult(FieldTO fields, boolean success, String message, int code);
}
