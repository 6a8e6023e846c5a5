// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Builds the Horizon URL; the GET, the parsing and the error handling are the real SDK's. The fork's
// execute(token, appVersion, lang) variants send Authorization, platform-version and Accept-Language.
package org.calrerex.sdk.requests;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.calrerex.sdk.Asset;
import org.calrerex.sdk.AssetTypeCreditAlphaNum;
import org.calrerex.sdk.Server;

public abstract class RequestBuilder {
    public enum Order {
        ASC, DESC
    }

    final Server server;
    private String[] segments;
    private final Map<String, String> query = new LinkedHashMap<>();

    RequestBuilder(Server server, String... segments) {
        this.server = server;
        this.segments = segments;
    }

    void setSegments(String... segments) {
        this.segments = segments;
    }

    void set(String name, String value) {
        query.put(name, value);
    }

    void setAsset(String prefix, Asset asset) {
        set(prefix + "_asset_type", asset.getType());
        if (asset instanceof AssetTypeCreditAlphaNum) {
            set(prefix + "_asset_code", ((AssetTypeCreditAlphaNum) asset).getCode());
            set(prefix + "_asset_issuer", ((AssetTypeCreditAlphaNum) asset).getIssuer());
        }
    }

    public RequestBuilder cursor(String cursor) {
        set("cursor", cursor);
        return this;
    }

    public RequestBuilder limit(int limit) {
        set("limit", String.valueOf(limit));
        return this;
    }

    public RequestBuilder order(Order order) {
        set("order", order.name().toLowerCase());
        return this;
    }

    HttpUrl url() {
        HttpUrl.Builder b = HttpUrl.get(server.getServerUrl()).newBuilder();
        for (String s : segments) b.addPathSegment(s);
        for (Map.Entry<String, String> e : query.entrySet()) b.setQueryParameter(e.getKey(), e.getValue());
        return b.build();
    }

    /** The server's client, sending the given headers (null ones left out) with every request. */
    OkHttpClient client(String token, String appVersion, String lang) {
        return server.getHttpClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Request.Builder r = chain.request().newBuilder();
            if (token != null) r.header("Authorization", token);
            if (appVersion != null) r.header("platform-version", appVersion);
            if (lang != null) r.header("Accept-Language", lang);
            return chain.proceed(r.build());
        }).build();
    }

    interface Call<R> {
        R run() throws IOException;
    }

    /** Runs a real-SDK request, giving its error response under the fork's type. */
    static <R> R call(Call<R> call) throws IOException {
        try {
            return call.run();
        } catch (org.stellar.sdk.requests.ErrorResponse e) {
            throw new ErrorResponse(e.getCode(), e.getBody());
        }
    }
}
