/*
 * Lazily builds one shared Retrofit instance using Gson conversion and the HTTP client from
 * ServerOverride. The first call creates and caches it, and every later call returns that same
 * instance.
 */
package app.upload;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit client;

    public static Retrofit getClient() {
        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl("https://esb.wallet.example/microservice/")
                    .client(app.network.ServerOverride.client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }
}
