/*
 * Hands back CrowdFundingData together with a success flag and a message.
 */
package crowdfunding;

import io.calrerex.messenger.models.crowdFundingRequest.CrowdFundingData;

public interface CrowdFundingCallback {
    void onResult(CrowdFundingData data, boolean success, String message);
}
