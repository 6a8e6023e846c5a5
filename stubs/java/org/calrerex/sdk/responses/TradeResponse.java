// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.responses;

public final class TradeResponse {
    private final org.stellar.sdk.responses.TradeResponse real;

    public TradeResponse(org.stellar.sdk.responses.TradeResponse real) {
        this.real = real;
    }

    public String getBaseAmount() {
        return real.getBaseAmount();
    }

    public String getBaseAssetType() {
        return real.getBaseAssetType();
    }

    public String getBaseAssetCode() {
        return real.getBaseAssetCode();
    }

    public String getCounterAmount() {
        return real.getCounterAmount();
    }

    /** The trade's price as Horizon gives it, a numerator and a denominator. */
    public org.stellar.sdk.responses.TradePrice getPrice() {
        return real.getPrice();
    }
}
