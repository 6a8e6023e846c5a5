package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Model.responses.cardtocard.TransferStatusResponse;

import na.l_2;

public final class ErrorMessageCallback implements na.d_2<TransferStatusResponse> {
    final RestCallbacks.CtcTransferCallback callback;

    public ErrorMessageCallback(RestCallbacks.CtcTransferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onError("nonet");
    }

    @Override
    public void a(l_2<TransferStatusResponse> response) {
        if (response.a.c < 300) {
            // Only a status of exactly "Success" succeeds. A null statusMessage becomes a fixed
            // Persian failure text. A response.a.c of 300 or more gives an empty string.
            if (response.b.status.equals("Success"))
                callback.onSuccess(response.b);
            else if (response.b.statusMessage != null)
                callback.onError(response.b.statusMessage);
            else
                callback.onError("عملیات ناموفق");
        } else {
            callback.onError("");
        }
    }
}
