// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The old fork's account request takes the KeyPair; the Calrerex variant sends the header JSON's fields as HTTP headers.
package ir.bamboosoft.stellarsdk.sdk.requests;

import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse;
import java.io.IOException;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.stellar.sdk.KeyPair;

public class AccountsRequestBuilder {
    private final OkHttpClient client;
    private final String serverUrl;

    public AccountsRequestBuilder(OkHttpClient client, String serverUrl) {
        this.client = client;
        this.serverUrl = serverUrl;
    }

    public AccountResponse account(KeyPair account) throws IOException {
        return account(account, new JSONObject());
    }

    public AccountResponse account(KeyPair account, JSONObject header) throws IOException {
        HttpUrl url = HttpUrl.get(serverUrl).newBuilder().addPathSegment("accounts").addPathSegment(account.getAccountId()).build();
        try {
            return new AccountResponse(new org.stellar.sdk.requests.AccountsRequestBuilder(Headers.client(client, header), url).account(url));
        } catch (org.stellar.sdk.requests.ErrorResponse e) {
            throw new ErrorResponse(e.getCode(), e.getBody());
        }
    }
}
