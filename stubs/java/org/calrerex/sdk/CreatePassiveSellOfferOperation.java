// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class CreatePassiveSellOfferOperation extends Operation {
    CreatePassiveSellOfferOperation(org.stellar.sdk.CreatePassiveSellOfferOperation real) {
        super(real);
    }

    private org.stellar.sdk.CreatePassiveSellOfferOperation r() {
        return (org.stellar.sdk.CreatePassiveSellOfferOperation) real;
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
}
