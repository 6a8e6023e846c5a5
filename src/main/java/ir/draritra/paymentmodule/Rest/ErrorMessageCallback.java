package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;

import retrofit2.Response;

public final class ErrorMessageCallback implements Callback<TransferStatusResponse> {
    final RestCallbacks.CtcTransferCallback callback;

    public ErrorMessageCallback(RestCallbacks.CtcTransferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<TransferStatusResponse> call, Throwable t) {
        callback.onError("nonet");
    }

    @Override
    public void onResponse(Call<TransferStatusResponse> call, Response<TransferStatusResponse> response) {
        if (response.code() < 300) {
            // Only a status of exactly "Success" succeeds. A null statusMessage becomes a fixed
            // Persian failure text. A response.code() of 300 or more gives an empty string.
            if ("Success".equals(response.body().status))
                callback.onSuccess(response.body());
            else if (response.body().statusMessage != null)
                callback.onError(response.body().statusMessage);
            else
                callback.onError("عملیات ناموفق");
        } else {
            callback.onError("");
        }
    }
}
