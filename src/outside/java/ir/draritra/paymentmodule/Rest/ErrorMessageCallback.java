package ir.draritra.paymentmodule.Rest;

<<<<<<< ours
import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Model.responses.cardtocard.TransferStatusResponse;
||||||| base
import ir.draritra.paymentmodule.Model.responses.cardtocard.TransferStatusResponse;
=======
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
>>>>>>> theirs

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
            if (response.body().status.equals("Success"))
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
