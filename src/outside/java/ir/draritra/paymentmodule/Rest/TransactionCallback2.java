package ir.draritra.paymentmodule.Rest;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;

/**
 * Maps a buy response. Only responseCode "0" succeeds. A null or other code gives ERRORCODE_200, a
 * response.a.c of 300 or more gives ERRORCODE_500, and throwables go through
 * ErrorHelper.fromThrowable.
 */
public final class TransactionCallback2 implements na.d_2<InquiryResponse> {
    final RestCallbacks.BuyCallback callback;

    public TransactionCallback2(RestCallbacks.BuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Throwable t) {
        callback.onError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void a(na.l_2<InquiryResponse> response) {
        if (response.a.c < 300) {
            if (response.b.responseCode != null) {
                if (response.b.responseCode.equals("0")) {
                    callback.onSuccess(response.b);
                } else {
                    String code = response.b.responseCode;
                    callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                }
            } else
                callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
        } else {
            callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_500));
        }
    }
}
