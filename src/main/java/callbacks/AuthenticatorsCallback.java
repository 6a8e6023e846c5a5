/*
 * Passes success, the GetAuthenticationRequest object and a message together.
 */
package callbacks;

import io.calrerex.messenger.models.authentication.GetAuthenticationRequest;

public interface AuthenticatorsCallback {
    void callback(boolean success, GetAuthenticationRequest request, String message);
}
