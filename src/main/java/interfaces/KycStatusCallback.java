/*
 * Delivers GetKycStatusData with a boxed Boolean success flag, which may be null, and a message.
 */
package interfaces;

import io.calrerex.messenger.models.getKycStatus.GetKycStatusData;

public interface KycStatusCallback {
    void onResult(Boolean success, GetKycStatusData data, String message);
}
