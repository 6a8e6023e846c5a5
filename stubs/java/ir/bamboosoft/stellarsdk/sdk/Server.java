// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The old fork's Server: an account, offers of an account and the order book (optionally with the
// caller's headers), the real SDK's submitTransaction, and submitTransactionCalrerex, which posts the caller's (encrypted) JSON body with the header JSON's
// fields as HTTP headers to <server>/transactions; statusChecker/errorBody hold the last outcome.
package ir.bamboosoft.stellarsdk.sdk;

import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ir.bamboosoft.stellarsdk.sdk.requests.AccountsRequestBuilder;
import ir.bamboosoft.stellarsdk.sdk.requests.OffersRequestBuilder;
import ir.bamboosoft.stellarsdk.sdk.requests.OrderBookRequestBuilder;
import org.json.JSONObject;
import org.stellar.sdk.AccountRequiresMemoException;
import org.stellar.sdk.responses.GsonSingleton;
import org.stellar.sdk.responses.SubmitTransactionResponse;

public class Server {
    final org.stellar.sdk.Server real;
    final String serverUrl;

    public int statusChecker = 200;
    public String errorBody = "empty";

    public Server(String serverUrl) {
        this.real = new org.stellar.sdk.Server(serverUrl);
        this.serverUrl = serverUrl;
    }

    public void setHttpClient(OkHttpClient client) {
        real.setHttpClient(client);
    }

    public void setSubmitHttpClient(OkHttpClient client) {
        real.setSubmitHttpClient(client);
    }

    public AccountsRequestBuilder accounts() {
        return new AccountsRequestBuilder(real.getHttpClient(), serverUrl);
    }

    public OffersRequestBuilder offers() {
        return new OffersRequestBuilder(real.getHttpClient(), serverUrl);
    }

    public OrderBookRequestBuilder orderBook() {
        return new OrderBookRequestBuilder(real.getHttpClient(), serverUrl);
    }

    /** The real SDK's submit (form field tx), with its memo-required check of the destinations. */
    public SubmitTransactionResponse submitTransaction(Transaction transaction) throws IOException, AccountRequiresMemoException {
        return real.submitTransaction(transaction.real);
    }


    public SubmitTransactionResponse submitTransactionCalrerex(JSONObject body, JSONObject header) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(okhttp3.HttpUrl.get(serverUrl).newBuilder().addPathSegment("transactions").build())
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")));
        for (java.util.Iterator<String> keys = header.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.header(key, header.optString(key));
        }
        Request request = builder.build();
        try (Response response = real.getSubmitHttpClient().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String content = responseBody == null ? "" : responseBody.string();
            statusChecker = response.code();
            if (response.code() != 200) errorBody = content;
            try {
                return GsonSingleton.getInstance().fromJson(content, SubmitTransactionResponse.class);
            } catch (RuntimeException notHorizonJson) {
                return null;
            }
        }
    }
}
