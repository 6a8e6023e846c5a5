/*
 * Passes GetFederationData first, then the success flag and a message.
 */
package callbacks;

import io.calrerex.messenger.models.GetFederationRequest.GetFederationData;

public interface FederationCallback2 {
    void onResult(GetFederationData data, boolean success, String message);
}
