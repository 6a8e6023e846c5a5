package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Model.responses.transfer.CtcTokenResponse;

import retrofit2.Response;

/**
 * Sends "nonet" for any throwable and an empty string when response.code() is 300 or more, so the two
 * failures carry different texts.
 */
public final class SimpleResponseCallback implements Callback<CtcTokenResponse> {
    final RestCallbacks.CtcBlockCallback callback;

    public SimpleResponseCallback(RestCallbacks.CtcBlockCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<CtcTokenResponse> call, Throwable t) {
        callback.onError("nonet");
    }

    @Override
    public void onResponse(Call<CtcTokenResponse> call, Response<CtcTokenResponse> response) {
        if (response.code() < 300)
            callback.onSuccess(response.body());
        else
            callback.onError("");
    }
}
