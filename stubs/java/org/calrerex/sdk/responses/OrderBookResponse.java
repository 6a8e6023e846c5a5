// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.responses;

public final class OrderBookResponse {
    private final Row[] asks;
    private final Row[] bids;

    public OrderBookResponse(org.stellar.sdk.responses.OrderBookResponse real) {
        asks = rows(real.getAsks());
        bids = rows(real.getBids());
    }

    private static Row[] rows(org.stellar.sdk.responses.OrderBookResponse.Row[] real) {
        Row[] out = new Row[real == null ? 0 : real.length];
        for (int i = 0; i < out.length; i++) out[i] = new Row(real[i]);
        return out;
    }

    public Row[] getAsks() {
        return asks;
    }

    public Row[] getBids() {
        return bids;
    }

    public static final class Row {
        private final org.stellar.sdk.responses.OrderBookResponse.Row real;

        Row(org.stellar.sdk.responses.OrderBookResponse.Row real) {
            this.real = real;
        }

        public String getAmount() {
            return real.getAmount();
        }

        public String getPrice() {
            return real.getPrice();
        }
    }
}
