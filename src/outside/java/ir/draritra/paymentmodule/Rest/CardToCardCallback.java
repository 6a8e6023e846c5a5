package ir.draritra.paymentmodule.Rest;

import a.a.a.f_2;
import a.a.a.k_2;
import a.a.a.n_2;

import d.i_2;

import ir.draritra.paymentmodule.Screen.CardToCard.CardToCardResult;

import na.l_2;

/**
 * Turns a card to card response into a CardToCardResult. Any response.a.c below 300 goes to
 * onSuccess without checking a result code.
 */
public final class CardToCardCallback implements na.d_2<n_2> {
    final RestCallbacks.CardToCardCallback callback;

    public CardToCardCallback(RestCallbacks.CardToCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onFailure();
    }

    @Override
    public void a(l_2<n_2> response) {
        if (response.a.c < 300) {
            // parse the raw JSON body into the card to card result
            f_2 gson = new f_2();
            k_2 body = response.b;
            // A null response.b leaves the result null instead of parsing it.
            Object result = body == null ? null : gson.f(new e.e_2(body), CardToCardResult.class);
            callback.onSuccess((CardToCardResult) i_2.a(CardToCardResult.class).cast(result));
        } else {
            callback.onFailure();
        }
    }
}
