/*
 * Returns a GetCertRequest together with a success flag and a message string.
 */
package interfaces;

import io.calrerex.messenger.models.certificate.GetCertRequest;

public interface CertListener {
    void onResult(boolean success, GetCertRequest request, String message);
}
