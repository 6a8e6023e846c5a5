/*
 * Passes success, the FormItemsData result and a message in one call.
 */
package api;

import io.calrerex.messenger.models.form_request.FormItemsData;

public interface FormCallback {
    void onResult(boolean success, FormItemsData data, String message);
}
