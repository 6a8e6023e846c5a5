/*
 * Same shape as FederationPutCallback: success flag, FederationPutData and message.
 */
package rb;

import io.calrerex.messenger.models.federation.put.FederationPutData;

public interface KycEditCallback {
    void onResult(boolean success, FederationPutData data, String message);
}
