/*
 * Delivers NftData, a success flag and an error string in one call.
 */
package hb;

import io.calrerex.messenger.models.nft.NftData;

public interface NftDataCallback {
    void onResult(boolean success, NftData data, String error);
}
