// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The old SDK's ManageOfferOperation is today's ManageSellOfferOperation.
package ir.bamboosoft.stellarsdk.sdk;

public final class ManageOfferOperation {
    final org.stellar.sdk.ManageSellOfferOperation real;

    private ManageOfferOperation(org.stellar.sdk.ManageSellOfferOperation real) {
        this.real = real;
    }

    public static class Builder {
        private final org.stellar.sdk.ManageSellOfferOperation.Builder real;

        public Builder(Asset selling, Asset buying, String amount, String price) {
            real = new org.stellar.sdk.ManageSellOfferOperation.Builder(selling.real, buying.real, amount, price);
        }

        public Builder setOfferId(long offerId) {
            real.setOfferId(offerId);
            return this;
        }

        public ManageOfferOperation build() {
            return new ManageOfferOperation(real.build());
        }
    }
}
