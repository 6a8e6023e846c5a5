/*
 * Listener receiving a token, a success flag and six URL strings in a single call.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

public interface MplTokenCallback {
    void requestCallback(String token, boolean isOk, String kycUrl, String customerUrl, String fileUploadUrl, String mplUrl, String addIdUrl, String readUrl);
}
