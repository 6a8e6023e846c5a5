package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Model.responses.cardtocard.AccountTransferResponse;

import na.l_2;

public final class SuccessStringCallback implements na.d_2<AccountTransferResponse> {
    final RestCallbacks.CtcAuthorizeCallback callback;

    public SuccessStringCallback(RestCallbacks.CtcAuthorizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onError("nonet");
    }

    @Override
    public void a(l_2<AccountTransferResponse> response) {
        if (response.a.c < 300) {
            // Success requires status to be exactly "Success", case-sensitive. Otherwise
            // statusMessage, or an empty string when it is null, goes to onError.
            if (response.b.status.equals("Success"))
                callback.onSuccess(response.b);
            else
                callback.onError(response.b.statusMessage != null ? response.b.statusMessage : "");
        } else
            callback.onError("");
    }
}
