/*
 * Passes an account transfer authorization reply to a RestCallbacks.CtcAuthorizeCallback. Success
 * requires a status below 300 and a status field of exactly "Success", compared case-sensitively.
 * A throwable gives "nonet". Other failures give the server's statusMessage or an empty string.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;

import retrofit2.Response;

public final class SuccessStringCallback implements Callback<AccountTransferResponse> {
    final RestCallbacks.CtcAuthorizeCallback callback;

    public SuccessStringCallback(RestCallbacks.CtcAuthorizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<AccountTransferResponse> call, Throwable t) {
        callback.onError("nonet");
    }

    @Override
    public void onResponse(Call<AccountTransferResponse> call, Response<AccountTransferResponse> response) {
        if (response.code() < 300) {
            // Constant-first equals makes a null status a failure rather than an exception. For
            // example, "success" in lower case also fails.
            if ("Success".equals(response.body().status))
                callback.onSuccess(response.body());
            else
                callback.onError(response.body().statusMessage != null ? response.body().statusMessage : "");
        } else
            callback.onError("");
    }
}
