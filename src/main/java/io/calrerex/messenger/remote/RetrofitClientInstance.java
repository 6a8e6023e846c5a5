/*
 * Lazily builds and caches two Retrofit clients for two different base URLs, each using Gson
 * conversion and the HTTP client from ServerOverride. Each getter builds its instance on the first
 * call and returns that same instance afterwards.
 */
package io.calrerex.messenger.remote;

import io.calrerex.messenger.models.SharedPreferencesHandler;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    /**
     * Shared preferences handler constructed here with a null context.
     */
    public static SharedPreferencesHandler memory = new SharedPreferencesHandler(null);
    private static Retrofit retrofit;
    private static Retrofit retrofitUpdate;

    /**
     * Relative paths in service interfaces resolve against this base, which ends in a slash as
     * Retrofit requires.
     */
    public static Retrofit getRetrofitInstanceFederation() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://203.0.113.10:7072/api/")
                    .client(app.network.ServerOverride.client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getRetrofitInstanceUpdate() {
        if (retrofitUpdate == null) {
            retrofitUpdate = new Retrofit.Builder()
                    .baseUrl("https://api.wallet.example/wallet/api/v2.0.0/")
                    .client(app.network.ServerOverride.client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitUpdate;
    }
}
