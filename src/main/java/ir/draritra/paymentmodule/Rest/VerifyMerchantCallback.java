/*
 * A reusable Callback that reports merchant verification to a
 * RestCallbacks.MerchantVerifyCallback. The receiver gets onMerchantVerified,
 * onMerchantVerifyTimeout or onMerchantVerifyServerError, one call per reply or failure.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;

import java.net.SocketTimeoutException;

import retrofit2.Response;

/**
 * Uses the same rule as RestRequests.verifyMerchant2: success needs response.code() below 300 and
 * errorCode 0.
 */
public final class VerifyMerchantCallback implements Callback<MerchantVerifyResponse> {
    final RestCallbacks.MerchantVerifyCallback callback;

    public VerifyMerchantCallback(RestCallbacks.MerchantVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<MerchantVerifyResponse> call, Throwable t) {
        // Missing connectivity and socket timeouts become onMerchantVerifyTimeout. All other
        // throwables are grouped with server errors.
        if (t instanceof NoConnectivityException || t instanceof SocketTimeoutException) {
            callback.onMerchantVerifyTimeout();
        } else {
            callback.onMerchantVerifyServerError();
        }
    }

    @Override
    public void onResponse(Call<MerchantVerifyResponse> call, Response<MerchantVerifyResponse> response) {
        // The && keeps the body from being read when the status is 300 or more. For example,
        // status 200 with errorCode 1 and status 503 both end in onMerchantVerifyServerError.
        if (response.code() < 300 && response.body().errorCode == 0) {
            callback.onMerchantVerified(response.body());
        } else {
            callback.onMerchantVerifyServerError();
        }
    }
}
