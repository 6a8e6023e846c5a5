/*
 * Passes a result flag, the PortfoValueResponse data and a message.
 */
package callbacks;

import io.calrerex.messenger.models.portfo.PortfoValueResponse;

public interface PortfolioCallback {
    void onResult(boolean result, PortfoValueResponse data, String message);
}
