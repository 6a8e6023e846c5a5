// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.responses;

import org.calrerex.sdk.Asset;
import org.calrerex.sdk.Price;

public final class OfferResponse {
    private final org.stellar.sdk.responses.OfferResponse real;

    public OfferResponse(org.stellar.sdk.responses.OfferResponse real) {
        this.real = real;
    }

    public Long getId() {
        return real.getId();
    }

    public Asset getSelling() {
        return Asset.of(real.getSelling());
    }

    public Asset getBuying() {
        return Asset.of(real.getBuying());
    }

    public String getAmount() {
        return real.getAmount();
    }

    public String getPrice() {
        return real.getPrice();
    }

    /** The fork reads Horizon's price_r under its JSON name. */
    public Price getPrice_r() {
        org.stellar.sdk.responses.TradePrice p = real.getPriceR();
        return p == null ? null : new Price(p.getNumerator().intValue(), p.getDenominator().intValue());
    }

    public String getLastModifiedTime() {
        return real.getLastModifiedTime();
    }
}
