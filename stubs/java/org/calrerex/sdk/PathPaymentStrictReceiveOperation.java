// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class PathPaymentStrictReceiveOperation extends Operation {
    PathPaymentStrictReceiveOperation(org.stellar.sdk.PathPaymentStrictReceiveOperation real) {
        super(real);
    }

    private org.stellar.sdk.PathPaymentStrictReceiveOperation r() {
        return (org.stellar.sdk.PathPaymentStrictReceiveOperation) real;
    }

    public Asset getSendAsset() {
        return Asset.of(r().getSendAsset());
    }

    public String getSendMax() {
        return r().getSendMax();
    }

    public String getDestination() {
        return r().getDestination();
    }

    public Asset getDestAsset() {
        return Asset.of(r().getDestAsset());
    }

    public String getDestAmount() {
        return r().getDestAmount();
    }

    public static class Builder {
        private final org.stellar.sdk.PathPaymentStrictReceiveOperation.Builder real;

        public Builder(Asset sendAsset, String sendMax, String destination, Asset destAsset, String destAmount) {
            real = new org.stellar.sdk.PathPaymentStrictReceiveOperation.Builder(sendAsset.real, sendMax, destination, destAsset.real, destAmount);
        }

        public Builder setPath(Asset[] path) {
            real.setPath(reals(path));
            return this;
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public PathPaymentStrictReceiveOperation build() {
            return new PathPaymentStrictReceiveOperation(real.build());
        }
    }
}
