package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;

import java.net.SocketTimeoutException;

import na.l_2;

/**
 * Uses the same rule as RestRequests.verifyMerchant2: success needs response.a.c below 300 and
 * errorCode 0.
 */
public final class VerifyMerchantCallback implements na.d_2<MerchantVerifyResponse> {
    final RestCallbacks.MerchantVerifyCallback callback;

    public VerifyMerchantCallback(RestCallbacks.MerchantVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        // Missing connectivity and socket timeouts are connection errors. Any other throwable is a
        // failure.
        if (t instanceof NoConnectivityException || t instanceof SocketTimeoutException) {
            callback.onConnectionError();
        } else {
            callback.onFailure();
        }
    }

    @Override
    public void a(l_2<MerchantVerifyResponse> response) {
        if (response.a.c < 300 && response.b.errorCode == 0) {
            callback.onSuccess(response.b);
        } else {
            callback.onFailure();
        }
    }
}
