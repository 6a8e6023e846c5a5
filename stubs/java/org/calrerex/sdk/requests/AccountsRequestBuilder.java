// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import okhttp3.Request;
import okhttp3.Response;
import org.calrerex.sdk.Server;
import org.calrerex.sdk.responses.AccountResponse;

public class AccountsRequestBuilder extends RequestBuilder {
    /** The fork keeps the HTTP status of the last account request. */
    private static int accountStatus;

    public AccountsRequestBuilder(Server server) {
        super(server, "accounts");
    }

    public static int getAccountStatus() {
        return accountStatus;
    }

    public AccountResponse account(String accountId, String token, String appVersion, String lang) throws IOException {
        setSegments("accounts", accountId);
        Request request = new Request.Builder().get().url(url()).build();
        try (Response response = client(token, appVersion, lang).newCall(request).execute()) {
            accountStatus = response.code();
            return call(() -> new ResponseHandler<>(new TypeToken<AccountResponse>() {}).handleResponse(response));
        }
    }
}
