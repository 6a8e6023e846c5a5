// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class AccountRequiresMemoException extends org.stellar.sdk.AccountRequiresMemoException {
    public AccountRequiresMemoException(String message, String accountId, int operationIndex) {
        super(message, accountId, operationIndex);
    }
}
