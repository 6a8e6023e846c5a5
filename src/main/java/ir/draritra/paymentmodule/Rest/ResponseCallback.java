/*
 * Relays a ticket inquiry result to a RestCallbacks.TicketCallback, with exactly one call to
 * onChargeRequestSuccess or onChargeRequestError per request. Network failures are converted by
 * ErrorHelper.fromThrowable. HTTP replies are converted by ErrorHelper.fromResponse, which
 * receives the body and an error type.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;

/**
 * Maps a ticket inquiry response. Only responseCode "0" succeeds. A null or other code gives
 * ERRORCODE_200, and a response.code() of 300 or more gives ERRORCODE_500.
 */
public final class ResponseCallback implements Callback<InquiryResponse> {
    final RestCallbacks.TicketCallback callback;

    public ResponseCallback(RestCallbacks.TicketCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<InquiryResponse> call, Throwable t) {
        // A throwable means no reply was obtained, so only the exception is passed for conversion.
        callback.onChargeRequestError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void onResponse(Call<InquiryResponse> call, Response<InquiryResponse> response) {
        if (response.code() < 300) {
            // Tested before equals so that a null code does not throw. The null case is handled by
            // the trailing else.
            if (response.body().responseCode != null) {
                if (response.body().responseCode.equals("0")) {
                    callback.onChargeRequestSuccess(response.body());
                } else {
                    String code = response.body().responseCode;
                    callback.onChargeRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                }
            } else
                callback.onChargeRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
        } else
            callback.onChargeRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
    }
}
