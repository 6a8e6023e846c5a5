package ir.draritra.paymentmodule.Rest;

import android.text.TextUtils;

import ir.draritra.paymentmodule.Model.responses.SimpleMessageResponse;

import na.l_2;

/**
 * Handles the dynamic password request. Every failure path, including a throwable and a null
 * response.b, ends in the same fixed Persian message unless the server supplies its own.
 */
public final class PasswordRequestCallback implements na.d_2<SimpleMessageResponse> {
    final RestCallbacks.ResultCallback callback;

    public PasswordRequestCallback(RestCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onError("درخواست رمز پویا با خطا مواجه شد");
    }

    @Override
    public void a(l_2<SimpleMessageResponse> response) {
        if (response.a.c < 300) {
            if (response.b != null) {
                if (response.b.errorCode == 0)
                    callback.onSuccess(response.b);
                else {
                    // On a non-zero errorCode, the server message is used only when it is neither
                    // null nor empty.
                    String message = !TextUtils.isEmpty(response.b.message) ? response.b.message : "درخواست رمز پویا با خطا مواجه شد";
                    callback.onError(message);
                }
            } else {
                callback.onError("درخواست رمز پویا با خطا مواجه شد");
            }
        } else
            callback.onError("درخواست رمز پویا با خطا مواجه شد");
    }
}
