/*
 * Delivers TokenInfoData with an isSuccess flag and an error string.
 */
package hb;

import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoData;

public interface TokenInfoCallback {
    void onResult(boolean isSuccess, TokenInfoData response, String error);
}
