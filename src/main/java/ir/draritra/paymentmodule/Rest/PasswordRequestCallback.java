/*
 * Reports a dynamic password request to a RestCallbacks.ResultCallback. The receiver gets either
 * onSuccess with the SimpleMessageResponse or onError with a text. Success requires a status below
 * 300, a non-null body and errorCode 0.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import android.text.TextUtils;

import ir.draritra.paymentmodule.Model.responses.SimpleMessageResponse;

import retrofit2.Response;

/**
 * Handles the dynamic password request. Every failure path, including a throwable and a null
 * response.body(), ends in the same fixed Persian message unless the server supplies its own.
 */
public final class PasswordRequestCallback implements Callback<SimpleMessageResponse> {
    final RestCallbacks.ResultCallback callback;

    public PasswordRequestCallback(RestCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<SimpleMessageResponse> call, Throwable t) {
        callback.onError("درخواست رمز پویا با خطا مواجه شد");
    }

    @Override
    public void onResponse(Call<SimpleMessageResponse> call, Response<SimpleMessageResponse> response) {
        if (response.code() < 300) {
            // The body is null-checked before errorCode is read, so an empty reply lands on the
            // fixed message.
            if (response.body() != null) {
                if (response.body().errorCode == 0)
                    callback.onSuccess(response.body());
                else {
                    // The server text is used only when it is non-empty. For example, errorCode 3
                    // with message "" gives the fixed text, and errorCode 3 with message "x" gives
                    // "x".
                    String message = !TextUtils.isEmpty(response.body().message) ? response.body().message : "درخواست رمز پویا با خطا مواجه شد";
                    callback.onError(message);
                }
            } else {
                callback.onError("درخواست رمز پویا با خطا مواجه شد");
            }
        } else
            callback.onError("درخواست رمز پویا با خطا مواجه شد");
    }
}
