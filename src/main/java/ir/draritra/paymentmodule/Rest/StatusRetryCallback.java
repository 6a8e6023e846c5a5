/*
 * Maps an inquiry tracking reply onto a RestCallbacks.InquiryTrackingCallback as onSuccess,
 * onRetry or onFailure. Only responseCode "0" with a status below 300 succeeds, and only "-3"
 * calls onRetry. Throwables and statuses of 300 or more call onFailure.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import ir.draritra.paymentmodule.Model.responses.offline.ShortMessageResponse;

import retrofit2.Response;

public final class StatusRetryCallback implements Callback<ShortMessageResponse> {
    final RestCallbacks.InquiryTrackingCallback callback;

    public StatusRetryCallback(RestCallbacks.InquiryTrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<ShortMessageResponse> call, Throwable t) {
        callback.onFailure();
    }

    @Override
    public void onResponse(Call<ShortMessageResponse> call, Response<ShortMessageResponse> response) {
        if (response.code() < 300) {
            // The constant-first comparisons tolerate null. A null responseCode is not "0", "-1",
            // "-2" or "-3", so it ends in onFailure.
            if (!"0".equals(response.body().responseCode)) {
                if (!"-1".equals(response.body().responseCode) && !"-2".equals(response.body().responseCode)) {
                    // For example, "-3" retries, while "-1", "-2" and "7" all fail.
                    if ("-3".equals(response.body().responseCode))
                        callback.onRetry();
                    else
                        callback.onFailure();
                } else {
                    callback.onFailure();
                }
            } else {
                callback.onSuccess(response.body());
            }
        } else {
            callback.onFailure();
        }
    }
}
