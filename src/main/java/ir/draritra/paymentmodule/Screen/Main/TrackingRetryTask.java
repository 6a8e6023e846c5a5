/*
 * Runnable that TrackingCallback.onRetry posts with a delay; it re-sends the tracking inquiry for
 * the same TokenResponse through the presenter.
 */
package ir.draritra.paymentmodule.Screen.Main;

final class TrackingRetryTask implements Runnable {
    final TrackingCallback callback;

    TrackingRetryTask(TrackingCallback trackingCallback) {
        this.callback = trackingCallback;
    }

    @Override
    public final void run() {
        callback.presenter.inquireOrganizationTracking(callback.tokenResponse);
    }
}
