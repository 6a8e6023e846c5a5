/*
 * Relays a buy request result to a RestCallbacks.BuyCallback, calling onBuyRequestSuccess or
 * onBuyRequestError once per request. When the HTTP status is below 300, the body's responseCode
 * decides between the two. ErrorHelper builds every error object, from the throwable or from the
 * body plus an error type.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;

/**
 * Maps a buy response. Only responseCode "0" succeeds. A null or other code gives ERRORCODE_200, a
 * response.code() of 300 or more gives ERRORCODE_500, and throwables go through
 * ErrorHelper.fromThrowable.
 */
public final class TransactionCallback2 implements Callback<InquiryResponse> {
    final RestCallbacks.BuyCallback callback;

    public TransactionCallback2(RestCallbacks.BuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<InquiryResponse> call, Throwable t) {
        callback.onBuyRequestError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void onResponse(Call<InquiryResponse> call, Response<InquiryResponse> response) {
        if (response.code() < 300) {
            // The null check precedes equals, so a missing code goes to the else below instead of
            // throwing.
            if (response.body().responseCode != null) {
                if (response.body().responseCode.equals("0")) {
                    callback.onBuyRequestSuccess(response.body());
                } else {
                    String code = response.body().responseCode;
                    callback.onBuyRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                }
            } else
                callback.onBuyRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
        } else {
            callback.onBuyRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
        }
    }
}
