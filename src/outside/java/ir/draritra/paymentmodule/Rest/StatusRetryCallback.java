package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Model.responses.organization.ShortMessageResponse;

import na.l_2;

/**
 * Works like StatusCallback, except that code "-3" asks the caller to retry through onRetry
 * instead of failing.
 */
public final class StatusRetryCallback implements na.d_2<ShortMessageResponse> {
    final RestCallbacks.InquiryTrackingCallback callback;

    public StatusRetryCallback(RestCallbacks.InquiryTrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onFailure();
    }

    @Override
    public void a(l_2<ShortMessageResponse> response) {
        if (response.a.c < 300) {
            if (!response.b.responseCode.equals("0")) {
                // "-1" and "-2" always fail. Any other non-zero code also fails unless it is "-3".
                if (!response.b.responseCode.equals("-1") && !response.b.responseCode.equals("-2")) {
                    if (response.b.responseCode.equals("-3"))
                        callback.onRetry();
                    else
                        callback.onFailure();
                } else {
                    callback.onFailure();
                }
            } else {
                callback.onSuccess(response.b);
            }
        } else {
            callback.onFailure();
        }
    }
}
