/*
 * Listener receiving a Stellar SDK AccountResponse along with a success flag, an integer code and
 * a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import org.stellar.sdk.responses.AccountResponse;

public interface LoadAccountCallback {
    void getAccountResponse(AccountResponse accountResponse,
                            boolean isOk,
                            int code,
                            String message);
}
