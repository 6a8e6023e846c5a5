/*
 * Handles each reply to the organization tracking inquiry for the presenter. A success writes the
 * short message, display duration and tracking code into presenter fields that sendBillPayment and
 * the receipt read later, then shows the toll info. A retry request re-sends the inquiry after 150
 * ms on the main thread through TrackingRetryTask, until the shared static count reaches its
 * limit. A failure, or an exhausted count, closes the screen with FAILED_INIT.
 */
package ir.draritra.paymentmodule.Screen.Main;

import android.os.Handler;
import android.os.Looper;

import ir.draritra.paymentmodule.Model.responses.offline.ShortMessageResponse;
import ir.draritra.paymentmodule.Model.responses.offline.TokenResponse;
import ir.draritra.paymentmodule.Rest.RestCallbacks.InquiryTrackingCallback;

final class TrackingCallback implements InquiryTrackingCallback {
    final MainPresenter presenter;
    final TokenResponse tokenResponse;

    TrackingCallback(MainPresenter mainPresenter, TokenResponse response) {
        presenter = mainPresenter;
        tokenResponse = response;
    }

    @Override
    public final void onFailure() {
        presenter.getView().setLoading(false);
        presenter.setStatus(MainPresenter.PaymentStatus.FAILED_INIT, null);
        presenter.getView().closeScreen();
    }

    @Override
    public final void onSuccess(ShortMessageResponse response) {
        presenter.trackingMessage = response.shortMessage;
        presenter.displayDuration = response.amount;
        presenter.trackingCode = response.token;

        String str = response.message + "\n \u0628\u0631\u0627\u06cc \u06a9\u062f \u0645\u0644\u06cc " + presenter.serialNumber;
        presenter.getView().showTollInfo(str, presenter.displayDuration);
        presenter.getView().setLoading(false);
    }

    @Override
    public final void onRetry() {
        // retryCount starts at 0 from startOrganizationTracking, so retries 1 to 14 are scheduled
        // and the 15th closes the screen.
        if (++MainPresenter.retryCount < MainPresenter.maxRetries) {
            new Handler(Looper.getMainLooper()).postDelayed(new TrackingRetryTask(this), 150L);
        } else {
            presenter.getView().setLoading(false);
            presenter.setStatus(MainPresenter.PaymentStatus.FAILED_INIT, null);
            presenter.getView().closeScreen();
        }
    }
}
