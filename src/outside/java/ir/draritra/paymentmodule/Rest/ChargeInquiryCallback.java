package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.TopupSerialResponse;

/**
 * Maps a topup verification response. The VerifyRequest is held only so that onRetry can pass it
 * back for a repeat attempt.
 */
public final class ChargeInquiryCallback implements na.d_2<TopupSerialResponse> {
    final RestCallbacks.TopupVerifyCallback callback;
    final VerifyRequest request;

    public ChargeInquiryCallback(RestCallbacks.TopupVerifyCallback callback, VerifyRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void a(Throwable t) {
        callback.onError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void a(na.l_2<TopupSerialResponse> response) {
        if (response.a.c < 300) {
            if (response.b.responseCode != null) {
                // Code "0" also needs isSuccessful. Without it, the response becomes an
                // ERRORCODE_200 error.
                if (response.b.responseCode.equals("0")) {
                    if (response.b.isSuccessful) {
                        callback.onSuccess(response.b);
                    } else {
                        String code = response.b.responseCode;
                        callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                } else {
                    // "-3" is the only code that retries. Other non-zero codes and a null code
                    // become ERRORCODE_200 errors. A response.a.c of 300 or more gives
                    // ERRORCODE_500.
                    if (response.b.responseCode.equals("-3"))
                        callback.onRetry(request);
                    else {
                        String code = response.b.responseCode;
                        callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                }
            } else
                callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
        } else
            callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_500));
    }
}
