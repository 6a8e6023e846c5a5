/*
 * Single-method callback carrying a success flag, FederationPutData and a message.
 */
package rb;

import io.calrerex.messenger.models.federation.put.FederationPutData;

public interface FederationPutCallback {
    void onResult(boolean success, FederationPutData data, String message);
}
