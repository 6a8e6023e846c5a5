package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Model.responses.organization.TokenResponse;

import na.l_2;

/**
 * Reports an organization payment status. Only responseCode "0" succeeds. "-1", "-2" and every
 * other code reach onFailure through either inner branch.
 */
public final class StatusCallback implements na.d_2<TokenResponse> {
    final RestCallbacks.OrganizationPaymentCallback callback;

    public StatusCallback(RestCallbacks.OrganizationPaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onFailure();
    }

    @Override
    public void a(l_2<TokenResponse> response) {
        if (response.a.c < 300) {
            if (!response.b.responseCode.equals("0")) {
                if (!response.b.responseCode.equals("-1") && !response.b.responseCode.equals("-2"))
                    callback.onFailure();
                else
                    callback.onFailure();
            } else {
                callback.onSuccess(response.b);
            }
        } else {
            callback.onFailure();
        }
    }
}
