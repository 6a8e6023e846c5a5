/*
 * Passes an SDK AccountResponse, a success flag, a message and an int code.
 */
package callbacks;

import org.calrerex.sdk.responses.AccountResponse;

public interface AccountCallback {
    void onResult(AccountResponse response, boolean success, String message, int code);
}
