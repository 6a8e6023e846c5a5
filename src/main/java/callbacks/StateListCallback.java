/*
 * Passes an ok flag, the StateCodesModel result and error text.
 */
package callbacks;

import io.calrerex.messenger.models.StateCodesModel;

public interface StateListCallback {
    void callback(boolean isOk, StateCodesModel result, String errorText);
}
