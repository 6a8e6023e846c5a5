// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import java.io.IOException;
import org.calrerex.sdk.Asset;
import org.calrerex.sdk.Server;
import org.calrerex.sdk.responses.OrderBookResponse;

public class OrderBookRequestBuilder extends RequestBuilder {
    public OrderBookRequestBuilder(Server server) {
        super(server, "order_book");
    }

    public OrderBookRequestBuilder sellingAsset(Asset asset) {
        setAsset("selling", asset);
        return this;
    }

    public OrderBookRequestBuilder buyingAsset(Asset asset) {
        setAsset("buying", asset);
        return this;
    }

    @Override
    public OrderBookRequestBuilder limit(int limit) {
        super.limit(limit);
        return this;
    }

    public OrderBookResponse execute(String token, String appVersion, String lang) throws IOException {
        return new OrderBookResponse(call(() ->
                org.stellar.sdk.requests.OrderBookRequestBuilder.execute(client(token, appVersion, lang), url())));
    }
}
