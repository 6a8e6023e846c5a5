// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Wraps the real AccountResponse; the old SDK's balances carry the asset code as a plain String and the
// issuer as a KeyPair. A balance's asset is given as the app's SDK asset (SupportedAsset holds that one).
package ir.bamboosoft.stellarsdk.sdk.responses;

import org.stellar.sdk.KeyPair;
import org.stellar.sdk.TransactionBuilderAccount;

public class AccountResponse implements TransactionBuilderAccount {
    private final org.stellar.sdk.responses.AccountResponse real;

    public AccountResponse(String accountId, Long sequenceNumber) {
        this(new org.stellar.sdk.responses.AccountResponse(accountId, sequenceNumber));
    }

    public AccountResponse(org.stellar.sdk.responses.AccountResponse real) {
        this.real = real;
    }

    @Override public String getAccountId() { return real.getAccountId(); }
    @Override public KeyPair getKeyPair() { return real.getKeyPair(); }
    @Override public Long getSequenceNumber() { return real.getSequenceNumber(); }
    @Override public void setSequenceNumber(long seqNum) { real.setSequenceNumber(seqNum); }
    @Override public Long getIncrementedSequenceNumber() { return real.getIncrementedSequenceNumber(); }
    @Override public void incrementSequenceNumber() { real.incrementSequenceNumber(); }

    public Balance[] getBalances() {
        org.stellar.sdk.responses.AccountResponse.Balance[] balances = real.getBalances();
        Balance[] out = new Balance[balances == null ? 0 : balances.length];
        for (int i = 0; i < out.length; i++) out[i] = new Balance(balances[i]);
        return out;
    }

    public static final class Balance {
        private final org.stellar.sdk.responses.AccountResponse.Balance real;

        public Balance(org.stellar.sdk.responses.AccountResponse.Balance real) {
            this.real = real;
        }

        public String getAssetType() { return real.getAssetType(); }
        public String getAssetCode() { return real.getAssetCode().orElse(null); }
        public KeyPair getAssetIssuer() { return real.getAssetIssuer().map(KeyPair::fromAccountId).orElse(null); }
        public String getBalance() { return real.getBalance(); }
        public String getLimit() { return real.getLimit(); }

        public org.calrerex.sdk.Asset getAsset() {
            return real.getAsset().map(org.calrerex.sdk.Asset::of).orElse(null);
        }
    }
}
