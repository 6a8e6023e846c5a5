// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import java.io.IOException;
import okhttp3.HttpUrl;
import org.calrerex.sdk.Server;
import org.calrerex.sdk.responses.OfferResponse;
import org.calrerex.sdk.responses.Page;

public class OffersRequestBuilder extends RequestBuilder {
    public OffersRequestBuilder(Server server) {
        super(server, "offers");
    }

    public OffersRequestBuilder forAccount(String account) {
        setSegments("accounts", account, "offers");
        return this;
    }

    @Override
    public OffersRequestBuilder limit(int limit) {
        super.limit(limit);
        return this;
    }

    public Page<OfferResponse> execute(String token, String appVersion, String lang) throws IOException {
        return execute(token, appVersion, url(), lang);
    }

    public Page<OfferResponse> execute(String token, String appVersion, HttpUrl url, String lang) throws IOException {
        return new Page<>(call(() -> org.stellar.sdk.requests.OffersRequestBuilder.execute(client(token, appVersion, lang), url)),
                OfferResponse::new);
    }
}
