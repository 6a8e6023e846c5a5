// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The real AccountResponse itself (Gson fills it the same way); its Balance, Signer, Thresholds, Flags
// and Data are the real ones, with the real SDK's java.util.Optional getters.
package org.calrerex.sdk.responses;

public class AccountResponse extends org.stellar.sdk.responses.AccountResponse {
    public AccountResponse(String accountId, Long sequenceNumber) {
        super(accountId, sequenceNumber);
    }
}
