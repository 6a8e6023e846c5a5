package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;

/**
 * Maps a buy verification response. The VerifyRequest is kept only so that retryBuyVerify can hand the
 * same request back to the caller.
 */
public final class PaymentCallback implements Callback<PaymentResponse> {
    final RestCallbacks.BuyVerifyCallback callback;
    final VerifyRequest request;

    public PaymentCallback(RestCallbacks.BuyVerifyCallback callback, VerifyRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onFailure(Call<PaymentResponse> call, Throwable t) {
        callback.onBuyVerifyError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
        if (response.code() < 300) {
            if (response.body().responseCode != null) {
                // Code "0" also needs isSuccessful. Without it, the response becomes an
                // ERRORCODE_200 error.
                if (response.body().responseCode.equals("0")) {
                    if (response.body().isSuccessful) {
                        callback.onPaymentResult(response.body());
                    } else {
                        String code = response.body().responseCode;
                        callback.onBuyVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                } else {
                    // "-3" is the only code that retries. Other non-zero codes and a null code
                    // become ERRORCODE_200 errors. A response.code() of 300 or more gives
                    // ERRORCODE_500.
                    if (response.body().responseCode.equals("-3"))
                        callback.retryBuyVerify(request);
                    else {
                        String code = response.body().responseCode;
                        callback.onBuyVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                }
            } else
                callback.onBuyVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
        } else
            callback.onBuyVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
    }
}
