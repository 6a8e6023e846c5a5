/*
 * Returns RevokeCertData as the response, together with a success flag and a message.
 */
package interfaces;

import io.calrerex.messenger.models.revokeCert.RevokeCertData;

public interface RevokeCertificateCallback {
    void onResult(boolean success, RevokeCertData response, String message);
}
