/*
 * Reports an organization payment token reply to a RestCallbacks.OrganizationPaymentCallback with
 * only two outcomes. onSuccess receives the TokenResponse when the status is below 300 and
 * responseCode is exactly "0". Every other reply, and any throwable, calls onFailure with no
 * detail.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Model.responses.offline.TokenResponse;

import retrofit2.Response;

public final class StatusCallback implements Callback<TokenResponse> {
    final RestCallbacks.OrganizationPaymentCallback callback;

    public StatusCallback(RestCallbacks.OrganizationPaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<TokenResponse> call, Throwable t) {
        callback.onFailure();
    }

    @Override
    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
        if (response.code() < 300) {
            // The constant-first equals tolerates a null responseCode, which counts as not "0".
            // The codes "-1", "-2", null and all others reach onFailure.
            if (!"0".equals(response.body().responseCode)) {
                if (!"-1".equals(response.body().responseCode) && !"-2".equals(response.body().responseCode))
                    callback.onFailure();
                else
                    callback.onFailure();
            } else {
                callback.onSuccess(response.body());
            }
        } else {
            callback.onFailure();
        }
    }
}
