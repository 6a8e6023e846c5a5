/*
 * Holds at most one OTP call at a time: requestOtp cancels any pending call, disables the button
 * and enqueues a new one, and either callback clears the field, re-enables the button and shows a
 * toast. The static showInfo stands apart and only explains the dynamic password in a dialog.
 */
package ir.draritra.paymentmodule.Helper;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.draritra.paymentmodule.Model.requests.OtpRequest;
import ir.draritra.paymentmodule.Model.responses.SimpleMessageResponse;
import ir.draritra.paymentmodule.Rest.ApiClient;
import ir.draritra.paymentmodule.Rest.ApiInterface;
import ir.draritra.paymentmodule.Rest.PasswordRequestCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks;
import ir.draritra.paymentmodule.Rest.RestRequests;
import ir.draritra.paymentmodule.dialog.MessageDialog;

import retrofit2.Call;

/**
 * Asks the server to send the card's dynamic password (OTP) by SMS. The request button is
 * disabled while a request is pending; a new PAN cancels the pending one.
 */
public final class PaymentRequester {

    /**
     * Null when no request is in flight; set by requestOtp and cleared by the callbacks or by
     * cancelPendingRequest.
     */
    private Call<SimpleMessageResponse> pendingCall;

    public void requestOtp(final Activity activity, OtpRequest request, final LinearLayout button) {
        cancelPendingRequest();
        button.setEnabled(false);
        // The client is built from the JSON text of the same request object that is then sent as
        // the body.
        pendingCall = ApiClient.getAuthClient(activity, RestRequests.toJson(request)).create(ApiInterface.class).requestOtp(request);
        pendingCall.enqueue(new PasswordRequestCallback(new RestCallbacks.ResultCallback() {
            @Override
            public void onSuccess(SimpleMessageResponse response) {
                pendingCall = null;
                button.setEnabled(true);
                // Falls back to a fixed confirmation text when the server sends no message.
                Toast.makeText(activity, response.message != null ? response.message : "رمز پویا ارسال شد", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String message) {
                pendingCall = null;
                button.setEnabled(true);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }));
    }

    public void sendOtpRequest(Activity activity, OtpRequest request, LinearLayout button) {
        requestOtp(activity, request, button);
    }

    /**
     * Only cancels and forgets the call; the button is re-enabled only in the two callbacks.
     */
    public void cancelPendingRequest() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    public void cancel() {
        cancelPendingRequest();
    }

    /**
     * Explains how the dynamic password is obtained.
     */
    public static void showInfo(Activity activity) {
        // The dismiss callback does nothing, so closing the dialog leaves the screen as it was.
        new MessageDialog(activity, "رمز دوم پویا را با لمس دکمه «درخواست رمز پویا» دریافت کنید؛ رمز به شماره همراه ثبت‌شده نزد بانک پیامک می‌شود.", "بستن", true, new MessageDialog.DismissCallback() {
            @Override
            public void onDismissed() {
            }
        }).show();
    }

    public static void showInfoDialog(Activity activity) {
        showInfo(activity);
    }
}
