// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class PathPaymentStrictSendOperation extends Operation {
    PathPaymentStrictSendOperation(org.stellar.sdk.PathPaymentStrictSendOperation real) {
        super(real);
    }

    private org.stellar.sdk.PathPaymentStrictSendOperation r() {
        return (org.stellar.sdk.PathPaymentStrictSendOperation) real;
    }

    public Asset getSendAsset() {
        return Asset.of(r().getSendAsset());
    }

    public String getSendAmount() {
        return r().getSendAmount();
    }

    public String getDestination() {
        return r().getDestination();
    }

    public Asset getDestAsset() {
        return Asset.of(r().getDestAsset());
    }

    public String getDestMin() {
        return r().getDestMin();
    }

    public static class Builder {
        private final org.stellar.sdk.PathPaymentStrictSendOperation.Builder real;

        public Builder(Asset sendAsset, String sendAmount, String destination, Asset destAsset, String destMin) {
            real = new org.stellar.sdk.PathPaymentStrictSendOperation.Builder(sendAsset.real, sendAmount, destination, destAsset.real, destMin);
        }

        public Builder setPath(Asset[] path) {
            real.setPath(reals(path));
            return this;
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public PathPaymentStrictSendOperation build() {
            return new PathPaymentStrictSendOperation(real.build());
        }
    }
}
