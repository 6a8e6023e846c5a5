/*
 * Delivers a candle load's outcome: success flag, candles and a message.
 */
package io.calrerex.messenger.models.candles;

import java.util.ArrayList;

public interface CandleCallback {
    void callback(boolean success, ArrayList<Candle> candles, String message);
}
