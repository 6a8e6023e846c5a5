// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import java.io.IOException;
import org.calrerex.sdk.Server;
import org.calrerex.sdk.responses.Page;
import org.calrerex.sdk.responses.effects.EffectResponse;

public class EffectsRequestBuilder extends RequestBuilder {
    public EffectsRequestBuilder(Server server) {
        super(server, "effects");
    }

    public EffectsRequestBuilder forAccount(String account) {
        setSegments("accounts", account, "effects");
        return this;
    }

    @Override
    public EffectsRequestBuilder cursor(String cursor) {
        super.cursor(cursor);
        return this;
    }

    @Override
    public EffectsRequestBuilder limit(int limit) {
        super.limit(limit);
        return this;
    }

    @Override
    public EffectsRequestBuilder order(Order order) {
        super.order(order);
        return this;
    }

    public Page<EffectResponse> execute(String token, String appVersion, String lang) throws IOException {
        return new Page<>(call(() -> org.stellar.sdk.requests.EffectsRequestBuilder.execute(client(token, appVersion, lang), url())),
                EffectResponse::new);
    }
}
