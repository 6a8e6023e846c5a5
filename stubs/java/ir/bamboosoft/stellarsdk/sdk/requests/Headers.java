// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package ir.bamboosoft.stellarsdk.sdk.requests;

import java.util.Iterator;
import okhttp3.OkHttpClient;
import org.json.JSONObject;

/** The client that sends the header JSON's fields as HTTP headers with every request. */
final class Headers {
    private Headers() {
    }

    static OkHttpClient client(OkHttpClient client, JSONObject header) {
        return client.newBuilder().addInterceptor(chain -> {
            okhttp3.Request.Builder r = chain.request().newBuilder();
            for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                String key = keys.next();
                r.header(key, header.optString(key));
            }
            return chain.proceed(r.build());
        }).build();
    }
}
