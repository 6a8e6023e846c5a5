/*
 * Passes a result flag, RefundHistoryData, an error and a nextPage flag for paging.
 */
package api;

import io.calrerex.messenger.models.refundHistoryRequest.RefundHistoryData;

public interface RefundListCallback {
    void onResult(boolean result, RefundHistoryData data, String error, boolean nextPage);
}
