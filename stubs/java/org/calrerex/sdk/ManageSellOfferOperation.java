// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class ManageSellOfferOperation extends Operation {
    ManageSellOfferOperation(org.stellar.sdk.ManageSellOfferOperation real) {
        super(real);
    }

    private org.stellar.sdk.ManageSellOfferOperation r() {
        return (org.stellar.sdk.ManageSellOfferOperation) real;
    }

    public Asset getSelling() {
        return Asset.of(r().getSelling());
    }

    public Asset getBuying() {
        return Asset.of(r().getBuying());
    }

    public String getAmount() {
        return r().getAmount();
    }

    public String getPrice() {
        return r().getPrice().toString();
    }

    public long getOfferId() {
        return r().getOfferId();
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

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public ManageSellOfferOperation build() {
            return new ManageSellOfferOperation(real.build());
        }
    }
}
