// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class PaymentOperation extends Operation {
    PaymentOperation(org.stellar.sdk.PaymentOperation real) {
        super(real);
    }

    private org.stellar.sdk.PaymentOperation r() {
        return (org.stellar.sdk.PaymentOperation) real;
    }

    public String getDestination() {
        return r().getDestination();
    }

    public Asset getAsset() {
        return Asset.of(r().getAsset());
    }

    public String getAmount() {
        return r().getAmount();
    }

    public static class Builder {
        private final org.stellar.sdk.PaymentOperation.Builder real;

        public Builder(String destination, Asset asset, String amount) {
            real = new org.stellar.sdk.PaymentOperation.Builder(destination, asset.real, amount);
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public PaymentOperation build() {
            return new PaymentOperation(real.build());
        }
    }
}
