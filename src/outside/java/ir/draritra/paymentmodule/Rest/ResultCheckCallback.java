package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.responses.organization.OfflineResponse;

/**
 * Maps an offline verification result. Code "-3" requests a retry. Throwables go through
 * ErrorHelper.fromThrowable.
 */
public final class ResultCheckCallback implements na.d_2<OfflineResponse> {
    final RestCallbacks.OrganizationVerifyCallback callback;

    public ResultCheckCallback(RestCallbacks.OrganizationVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void a(na.l_2<OfflineResponse> response) {
        // A response.a.c of 300 or more yields ERRORCODE_500. A null responseCode yields
        // ERRORCODE_200.
        if (response.a.c < 300) {
            if (response.b.responseCode != null) {
                if (response.b.responseCode.equals("0")) {
                    // Code "0" alone is not enough: isSuccessful must also be true, otherwise the
                    // response becomes an ERRORCODE_200 error.
                    if (response.b.isSuccessful)
                        callback.onSuccess(response.b);
                    else {
                        callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                } else {
                    if (response.b.responseCode.equals("-3"))
                        callback.onRetry();
                    else {
                        callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                }
            } else
                callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
        } else
            callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_500));
    }
}
