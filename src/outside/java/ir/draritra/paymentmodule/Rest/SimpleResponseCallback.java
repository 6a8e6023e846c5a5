package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Model.responses.cardtocard.CtcTokenResponse;

import na.l_2;

/**
 * Sends "nonet" for any throwable and an empty string when response.a.c is 300 or more, so the two
 * failures carry different texts.
 */
public final class SimpleResponseCallback implements na.d_2<CtcTokenResponse> {
    final RestCallbacks.CtcBlockCallback callback;

    public SimpleResponseCallback(RestCallbacks.CtcBlockCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onError("nonet");
    }

    @Override
    public void a(l_2<CtcTokenResponse> response) {
        if (response.a.c < 300)
            callback.onSuccess(response.b);
        else
            callback.onError("");
    }
}
