/*
 * Passes success, the CountryCodesModel result and a message together.
 */
package callbacks;

import io.calrerex.messenger.models.CountryCodesModel;

public interface CountryListCallback {
    void onResult(boolean success, CountryCodesModel result, String message);
}
