// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class AccountMergeOperation extends Operation {
    AccountMergeOperation(org.stellar.sdk.AccountMergeOperation real) {
        super(real);
    }

    private org.stellar.sdk.AccountMergeOperation r() {
        return (org.stellar.sdk.AccountMergeOperation) real;
    }

    public String getDestination() {
        return r().getDestination();
    }

    public static class Builder {
        private final org.stellar.sdk.AccountMergeOperation.Builder real;

        public Builder(String destination) {
            real = new org.stellar.sdk.AccountMergeOperation.Builder(destination);
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public AccountMergeOperation build() {
            return new AccountMergeOperation(real.build());
        }
    }
}
