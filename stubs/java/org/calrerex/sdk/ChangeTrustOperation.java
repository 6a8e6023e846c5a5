// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class ChangeTrustOperation extends Operation {
    ChangeTrustOperation(org.stellar.sdk.ChangeTrustOperation real) {
        super(real);
    }

    private org.stellar.sdk.ChangeTrustOperation r() {
        return (org.stellar.sdk.ChangeTrustOperation) real;
    }

    public ChangeTrustAsset getAsset() {
        return ChangeTrustAsset.of(r().getAsset());
    }

    public String getLimit() {
        return r().getLimit();
    }

    public static class Builder {
        private final org.stellar.sdk.ChangeTrustOperation.Builder real;

        public Builder(ChangeTrustAsset asset, String limit) {
            real = new org.stellar.sdk.ChangeTrustOperation.Builder(asset.real, limit);
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public ChangeTrustOperation build() {
            return new ChangeTrustOperation(real.build());
        }
    }
}
