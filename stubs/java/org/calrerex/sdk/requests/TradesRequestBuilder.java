// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import java.io.IOException;
import org.calrerex.sdk.Asset;
import org.calrerex.sdk.Server;
import org.calrerex.sdk.responses.Page;
import org.calrerex.sdk.responses.TradeResponse;

public class TradesRequestBuilder extends RequestBuilder {
    public TradesRequestBuilder(Server server) {
        super(server, "trades");
    }

    public TradesRequestBuilder forAccount(String account) {
        setSegments("accounts", account, "trades");
        return this;
    }

    public TradesRequestBuilder offerId(Long offerId) {
        set("offer_id", String.valueOf(offerId));
        return this;
    }

    public TradesRequestBuilder baseAsset(Asset asset) {
        setAsset("base", asset);
        return this;
    }

    public TradesRequestBuilder counterAsset(Asset asset) {
        setAsset("counter", asset);
        return this;
    }

    @Override
    public TradesRequestBuilder limit(int limit) {
        super.limit(limit);
        return this;
    }

    @Override
    public TradesRequestBuilder order(Order order) {
        super.order(order);
        return this;
    }

    public Page<TradeResponse> execute() throws IOException {
        return new Page<>(call(() -> org.stellar.sdk.requests.TradesRequestBuilder.execute(client(null, null, server.getLanguage()), url())),
                TradeResponse::new);
    }
}
