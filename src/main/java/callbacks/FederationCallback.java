/*
 * Receives ApiService.checkStellarId's answer: success, FederationTypeIdData, a message and a
 * code.
 */
package callbacks;

import io.calrerex.messenger.models.GetFederationRequest.FederationTypeIdData;

public interface FederationCallback {
    void onResult(boolean success, FederationTypeIdData data, String message, int code);
}
