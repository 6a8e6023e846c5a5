/*
 * Hands back MarketRefundData with a success flag and an error string.
 */
package hb;

import io.calrerex.messenger.models.marketrefundrequest.MarketRefundData;

public interface MarketRefundCallback {
    void onResult(boolean success, MarketRefundData data, String error);
}
