/*
 * Hands over a single AccountResponse, with no success flag or message.
 */
package callbacks;

import org.calrerex.sdk.responses.AccountResponse;

public interface AccountResponseCallback {
    void onAccountResponse(AccountResponse response);
}
