// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package ir.bamboosoft.stellarsdk.sdk.requests;

import java.io.IOException;
import java.util.Iterator;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.responses.OfferResponse;
import org.stellar.sdk.responses.Page;

public class OffersRequestBuilder {
    private final OkHttpClient client;
    private final HttpUrl.Builder url;

    public OffersRequestBuilder(OkHttpClient client, String serverUrl) {
        this.client = client;
        this.url = HttpUrl.get(serverUrl).newBuilder();
    }

    public OffersRequestBuilder forAccount(KeyPair account) {
        url.addPathSegment("accounts").addPathSegment(account.getAccountId()).addPathSegment("offers");
        return this;
    }

    public Page<OfferResponse> execute() throws IOException {
        return executeCalrerex(new JSONObject());
    }

    /** The same GET, with the header JSON's fields as HTTP headers. */
    public Page<OfferResponse> executeCalrerex(JSONObject header) throws IOException {
        OkHttpClient withHeaders = client.newBuilder().addInterceptor(chain -> {
            okhttp3.Request.Builder r = chain.request().newBuilder();
            for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                String key = keys.next();
                r.header(key, header.optString(key));
            }
            return chain.proceed(r.build());
        }).build();
        try {
            return org.stellar.sdk.requests.OffersRequestBuilder.execute(withHeaders, url.build());
        } catch (org.stellar.sdk.requests.ErrorResponse e) {
            throw new ErrorResponse(e.getCode(), e.getBody());
        }
    }
}
