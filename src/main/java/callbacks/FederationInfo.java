/*
 * Passes RegisterUserData first, then the success flag and a message.
 */
package callbacks;

import io.calrerex.messenger.models.registerUser.RegisterUserData;

public interface FederationInfo {
    void onResult(RegisterUserData data, boolean success, String message);
}
