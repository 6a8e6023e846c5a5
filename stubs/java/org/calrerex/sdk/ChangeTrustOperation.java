// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class ChangeTrustOperation extends Operation {
    ChangeTrustOperation(org.stellar.sdk.ChangeTrustOperation real) {
        super(real);
    }

    private org.stellar.sdk.ChangeTrustOperation r() {
        return (org.stellar.sdk.ChangeTrustOperation) real;
    }

    /** The fork's trust line is on a plain asset; a liquidity-pool share gives null. */
    public Asset getAsset() {
        org.stellar.sdk.ChangeTrustAsset asset = r().getAsset();
        return asset instanceof org.stellar.sdk.ChangeTrustAsset.Wrapper
                ? Asset.of(((org.stellar.sdk.ChangeTrustAsset.Wrapper) asset).getAsset()) : null;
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
