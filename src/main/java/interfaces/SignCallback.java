/*
 * Returns a RegisterSabteManResponse with a success flag and an error string.
 */
package interfaces;

import io.calrerex.messenger.models.RegisterSabteManResponse;

public interface SignCallback {
    void onResult(boolean success, RegisterSabteManResponse response, String error);
}
