// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The order book of two assets; executeCalrerex sends the header JSON's fields as HTTP headers.
package ir.bamboosoft.stellarsdk.sdk.requests;

import ir.bamboosoft.stellarsdk.sdk.Asset;
import java.io.IOException;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.stellar.sdk.AssetTypeCreditAlphaNum;
import org.stellar.sdk.responses.OrderBookResponse;

public class OrderBookRequestBuilder {
    private final OkHttpClient client;
    private final HttpUrl.Builder url;

    public OrderBookRequestBuilder(OkHttpClient client, String serverUrl) {
        this.client = client;
        this.url = HttpUrl.get(serverUrl).newBuilder().addPathSegment("order_book");
    }

    private void setAsset(String prefix, Asset asset) {
        org.stellar.sdk.Asset real = asset.toReal();
        url.setQueryParameter(prefix + "_asset_type", real.getType());
        if (real instanceof AssetTypeCreditAlphaNum) {
            url.setQueryParameter(prefix + "_asset_code", ((AssetTypeCreditAlphaNum) real).getCode());
            url.setQueryParameter(prefix + "_asset_issuer", ((AssetTypeCreditAlphaNum) real).getIssuer());
        }
    }

    public OrderBookRequestBuilder buyingAsset(Asset asset) {
        setAsset("buying", asset);
        return this;
    }

    public OrderBookRequestBuilder sellingAsset(Asset asset) {
        setAsset("selling", asset);
        return this;
    }

    public OrderBookResponse execute() throws IOException {
        return executeCalrerex("{}");
    }

    public OrderBookResponse executeCalrerex(String header) throws IOException {
        JSONObject headers;
        try {
            headers = new JSONObject(header);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        try {
            return org.stellar.sdk.requests.OrderBookRequestBuilder.execute(Headers.client(client, headers), url.build());
        } catch (org.stellar.sdk.requests.ErrorResponse e) {
            throw new ErrorResponse(e.getCode(), e.getBody());
        }
    }
}
