// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class ManageBuyOfferOperation extends Operation {
    ManageBuyOfferOperation(org.stellar.sdk.ManageBuyOfferOperation real) {
        super(real);
    }

    private org.stellar.sdk.ManageBuyOfferOperation r() {
        return (org.stellar.sdk.ManageBuyOfferOperation) real;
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
        private final org.stellar.sdk.ManageBuyOfferOperation.Builder real;

        public Builder(Asset selling, Asset buying, String amount, String price) {
            real = new org.stellar.sdk.ManageBuyOfferOperation.Builder(selling.real, buying.real, amount, price);
        }

        public Builder setOfferId(long offerId) {
            real.setOfferId(offerId);
            return this;
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public ManageBuyOfferOperation build() {
            return new ManageBuyOfferOperation(real.build());
        }
    }
}
