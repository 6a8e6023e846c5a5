/*
 * Account loading result: the account response on success, otherwise the error response.
 */
package io.calrerex.messenger.interfaces;

import ir.bamboosoft.stellarsdk.sdk.requests.ErrorResponse;
import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse;

public interface OnLoadAccount {
    void onLoadAccount(AccountResponse result);
    void onError(ErrorResponse error);
}
