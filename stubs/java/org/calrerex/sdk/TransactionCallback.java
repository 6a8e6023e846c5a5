// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The fork's own callback: the result codes and error body of the last submit.
package org.calrerex.sdk;

import org.calrerex.sdk.responses.SubmitTransactionResponse;

public interface TransactionCallback {
    void callback(SubmitTransactionResponse.Extras.ResultCodes resultCodes, String errorBody);
}
