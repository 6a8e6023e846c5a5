/*
 * Gets either an error signal with no detail, or a TradeResponse list.
 */
package hb;

import java.util.ArrayList;
import org.calrerex.sdk.responses.TradeResponse;

public interface AssetTradesListener {
    void onError();
    void onTrades(ArrayList<TradeResponse> trades);
}
