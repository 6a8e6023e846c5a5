/*
 * Maps an organization verification reply, an OfflineResponse, onto a
 * RestCallbacks.OrganizationVerifyCallback as onSuccess, onRetry or onError. Success needs a
 * status below 300, responseCode "0" and isSuccessful true. A responseCode of "-3" calls onRetry,
 * which takes no arguments because this class holds no request to hand back. Throwables are
 * converted by ErrorHelper.fromThrowable.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.responses.offline.OfflineResponse;

public final class ResultCheckCallback implements Callback<OfflineResponse> {
    /**
     * Receiver of the single outcome for each reply or failure.
     */
    final RestCallbacks.OrganizationVerifyCallback callback;

    public ResultCheckCallback(RestCallbacks.OrganizationVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<OfflineResponse> call, Throwable t) {
        callback.onError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void onResponse(Call<OfflineResponse> call, Response<OfflineResponse> response) {
        // A response.code() of 300 or more yields ERRORCODE_500. A null responseCode yields
        // ERRORCODE_200.
        if (response.code() < 300) {
            // Tested before equals so that a null code does not throw.
            if (response.body().responseCode != null) {
                if (response.body().responseCode.equals("0")) {
                    // For example, responseCode "0" with isSuccessful false gives an ERRORCODE_200
                    // error, not success.
                    if (response.body().isSuccessful)
                        callback.onSuccess(response.body());
                    else {
                        callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                } else {
                    // Only "-3" retries. Codes such as "-1" or "12" go to onError with
                    // ERRORCODE_200.
                    if (response.body().responseCode.equals("-3"))
                        callback.onRetry();
                    else {
                        callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                }
            } else
                callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
        } else
            callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
    }
}
