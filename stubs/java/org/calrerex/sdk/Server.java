// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The fork's Server: a Horizon base URL with the UI language, the real Server's HTTP clients, the request
// builders of this layer, and submitTransactionCalrerex, which posts the wallet back end's JSON body
// (registry code, nonce, envelope in "tx") to <server>/transactions and leaves the outcome in the
// public status fields, which the callers read and reset after each submit.
package org.calrerex.sdk;

import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.calrerex.sdk.requests.AccountsRequestBuilder;
import org.calrerex.sdk.requests.EffectsRequestBuilder;
import org.calrerex.sdk.requests.OffersRequestBuilder;
import org.calrerex.sdk.requests.OrderBookRequestBuilder;
import org.calrerex.sdk.requests.TradesRequestBuilder;
import org.calrerex.sdk.responses.SubmitTransactionResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.stellar.sdk.responses.GsonSingleton;

public class Server {
    private final org.stellar.sdk.Server real;
    private final String serverUrl;
    private final String language;

    public int statusChecker = 200;
    public String errorBody = "empty";
    public String hash = "";
    public SubmitTransactionResponse.Extras.ResultCodes resultCodes;

    public Server(String serverUrl, String language) {
        this.real = new org.stellar.sdk.Server(serverUrl);
        this.serverUrl = serverUrl;
        this.language = language;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLanguage() {
        return language;
    }

    public OkHttpClient getHttpClient() {
        return real.getHttpClient();
    }

    public void setHttpClient(OkHttpClient client) {
        real.setHttpClient(client);
    }

    public void setSubmitHttpClient(OkHttpClient client) {
        real.setSubmitHttpClient(client);
    }

    public AccountsRequestBuilder accounts() {
        return new AccountsRequestBuilder(this);
    }

    public OffersRequestBuilder offers() {
        return new OffersRequestBuilder(this);
    }

    public TradesRequestBuilder trades() {
        return new TradesRequestBuilder(this);
    }

    public OrderBookRequestBuilder orderBook() {
        return new OrderBookRequestBuilder(this);
    }

    public EffectsRequestBuilder effects() {
        return new EffectsRequestBuilder(this);
    }

    public SubmitTransactionResponse submitTransactionCalrerex(JSONObject body, String token, String appVersion,
            Boolean live, String account) throws IOException {
        return submitTransactionCalrerex(body, token, appVersion, live, account, null, false);
    }

    public SubmitTransactionResponse submitTransactionCalrerex(JSONObject body, String token, String appVersion,
            Boolean live, String account, Transaction transaction, Boolean flag) throws IOException {
        if (transaction != null) {
            try {
                body.put("tx", transaction.toEnvelopeXdrBase64());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        Request.Builder request = new Request.Builder()
                .url(okhttp3.HttpUrl.get(serverUrl).newBuilder().addPathSegment("transactions").build())
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .header("Accept-Language", language);
        if (token != null) request.header("Authorization", token);
        if (appVersion != null) request.header("platform-version", appVersion);
        try (Response response = real.getSubmitHttpClient().newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            String content = responseBody == null ? "" : responseBody.string();
            org.stellar.sdk.responses.SubmitTransactionResponse parsed = null;
            try {
                parsed = GsonSingleton.getInstance().fromJson(content, org.stellar.sdk.responses.SubmitTransactionResponse.class);
            } catch (RuntimeException notHorizonJson) {
                // the body is kept in errorBody below
            }
            SubmitTransactionResponse result = parsed == null ? null : new SubmitTransactionResponse(parsed);
            statusChecker = response.code();
            if (response.code() == 200) {
                if (result != null && result.getHash() != null) hash = result.getHash();
                return result;
            }
            errorBody = content;
            if (result != null && result.getExtras() != null) resultCodes = result.getExtras().getResultCodes();
            return result;
        }
    }
}
