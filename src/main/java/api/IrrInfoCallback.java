/*
 * Passes success, the RapsaCodesData result and a message in one call.
 */
package api;

import io.calrerex.messenger.models.rapasdata.RapsaCodesData;

public interface IrrInfoCallback {
    void onResult(boolean success, RapsaCodesData data, String message);
}
