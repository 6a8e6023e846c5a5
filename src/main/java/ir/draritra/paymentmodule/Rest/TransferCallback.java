/*
 * Maps a bill verification reply, a BillInquiryResponse, onto a RestCallbacks.PurchaseCallback as
 * onBillVerified, retryBillVerify or onBillVerifyError. Every reply or failure produces exactly
 * one of these calls. The request stored at construction is returned unchanged through the retry
 * hook, so the receiver can resend the same verification. HTTP replies are converted by
 * ErrorHelper.fromResponse and throwables by ErrorHelper.fromThrowable.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.responses.bill.BillInquiryResponse;

/**
 * Maps a purchase response. The VerifyRequest is held only so that retryBillVerify can pass it back for a
 * repeat attempt.
 */
public final class TransferCallback implements Callback<BillInquiryResponse> {
    final RestCallbacks.PurchaseCallback callback;
    /**
     * Read only in the "-3" branch and never modified here.
     */
    final VerifyRequest request;

    public TransferCallback(RestCallbacks.PurchaseCallback callback, VerifyRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onFailure(Call<BillInquiryResponse> call, Throwable t) {
        // No body exists on this path, so only the throwable is converted.
        callback.onBillVerifyError(ErrorHelper.fromThrowable(t));
    }

    @Override
    public void onResponse(Call<BillInquiryResponse> call, Response<BillInquiryResponse> response) {
        if (response.code() < 300) {
            // Guards the equals calls below. A null code is routed to the final else of this
            // block.
            if (response.body().responseCode != null) {
                if (response.body().responseCode.equals("0")) {
                    // Both conditions are required. For example, responseCode "0" with
                    // isSuccessful false gives an ERRORCODE_200 error instead of onBillVerified.
                    if (response.body().isSuccessful) {
                        callback.onBillVerified(response.body());
                    } else {
                        String code = response.body().responseCode;
                        callback.onBillVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                } else {
                    // "-3" is the only code that retries. Other non-zero codes and a null code
                    // become ERRORCODE_200 errors. A response.code() of 300 or more gives
                    // ERRORCODE_500.
                    if (response.body().responseCode.equals("-3"))
                        callback.retryBillVerify(request);
                    else {
                        String code = response.body().responseCode;
                        callback.onBillVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                    }
                }
            } else
                callback.onBillVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
        } else {
            callback.onBillVerifyError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
        }
    }
}
