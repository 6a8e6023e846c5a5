/*
 * Builds the Retrofit instances used to reach the gateway. Each runs on its own OkHttp client with
 * 30 second timeouts, retry on connection failure and a connectivity check, with the
 * ServerOverride interceptor added last. The default and payment clients are built once and kept
 * in static fields until resetClient clears them. The signed and auth clients are built fresh on
 * every call because their headers depend on the arguments. The auth client also tries to install
 * TlsSocketFactory and adds a Basic Authorization header to each request.
 */
package ir.draritra.paymentmodule.Rest;

import com.google.gson.GsonBuilder;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.platform.Platform;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ir.draritra.paymentmodule.auth.AuthProvider;

/**
 * a creator class to use whole api points, it has Authorization header provided by a builder
 */
public final class ApiClient {
    /**
     * Read only by buildAuthOkHttp, since the other builders pass 30 directly, so changing it
     * affects only auth clients built afterwards.
     */
    static int TIMEOUT_SECONDS = 30;
    /**
     * The Context given on the first build stays inside that client's ConnectivityInterceptor, and
     * later Context arguments are ignored until resetClient clears these fields.
     */
    private static Retrofit defaultClient;
    private static Retrofit paymentClient;
    private static Retrofit sandboxClient;

    private static AuthProvider authProvider;

    public static void setAuthProvider(AuthProvider authProvider) {
        ApiClient.authProvider = authProvider;
    }

    public static AuthProvider getAuthProvider() {
        return ApiClient.authProvider;
    }

    /**
     * Drops the built clients and the installed auth provider, so the next call builds the
     * clients anew and requests go unsigned until a provider is set again.
     */
    public static void resetClient() {
        defaultClient = null;
        paymentClient = null;
        sandboxClient = null;
        authProvider = null;
    }

    /**
     * Builds on the first call and returns the same instance until resetClient; getPaymentClient
     * follows the same pattern with its own base URL and a pass-through interceptor first in the
     * chain.
     */
    public static Retrofit getDefaultClient(Context context) {
        if (defaultClient == null) {
            Retrofit.Builder retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl());
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            // Application interceptors run in the order added, so the connectivity check sees the
            // request before the ServerOverride interceptor does.
            httpClient.addInterceptor(new ConnectivityInterceptor(context));
            retrofit.client(httpClient.addInterceptor(app.network.ServerOverride.interceptor()).build());
            retrofit.addConverterFactory(GsonConverterFactory.create());
            defaultClient = retrofit.build();
        }
        return defaultClient;
    }

    public static Retrofit getPaymentClient(Context context) {
        if (paymentClient == null) {
            Retrofit.Builder retrofit = new Retrofit.Builder()
                    .baseUrl("https://checkout.gateway.example/vpg/api/v0/");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            httpClient.addInterceptor(new NoHeaderInterceptor());
            httpClient.addInterceptor(new ConnectivityInterceptor(context));
            retrofit.client(httpClient.addInterceptor(app.network.ServerOverride.interceptor()).build());
            retrofit.addConverterFactory(GsonConverterFactory.create());
            paymentClient = retrofit.build();
        }
        return paymentClient;
    }

    /**
     * Not cached: every call builds a new client whose requests carry the given SignData in a
     * Sign-Data header.
     */
    public static Retrofit getSignedClient(Context context, String SignData) {
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl("https://transfer.gateway.example:8443/api/");
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        httpClient.addInterceptor(new SignDataInterceptor(SignData));
        httpClient.addInterceptor(new ConnectivityInterceptor(context));
        retrofit.client(httpClient.addInterceptor(app.network.ServerOverride.interceptor()).build());
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        retrofit.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
        return retrofit.build();
    }

    /**
     * Uses the default base URL but builds a new client per call, because the Authorization
     * interceptor is bound to the given context and token URL.
     */
    public static Retrofit getAuthClient(Context context, final String BaleTokenUrl) {
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getBaseUrl());
        OkHttpClient httpClient = buildAuthOkHttp(context, BaleTokenUrl);
        retrofit.client(httpClient.newBuilder().addInterceptor(app.network.ServerOverride.interceptor()).build());
        retrofit.addConverterFactory(GsonConverterFactory.create());
        return retrofit.build();
    }

    /**
     * Retrofit resolves the relative paths in ApiInterface against this, so it must keep its
     * trailing slash, for example BuyRequest is appended right after the final 0/ segment.
     */
    public static String getBaseUrl() {
        return "https://api.gateway.example/api/0/";
    }

    /**
     * If building TlsSocketFactory or extracting its trust manager throws, the client falls back
     * to OkHttp's default TLS setup. Both paths end with the same timeouts and retry flag.
     */
    private static OkHttpClient buildAuthOkHttp(final Context context, final String baleTokenUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        try {
            httpClient.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
            X509TrustManager trustManager;

            // Platform.trustManager returns null when it cannot extract a manager from the
            // factory, and the throw below turns that into the fallback path.
            trustManager = Platform.get().trustManager(tlsSocketFactory);
            if (trustManager == null) {
                throw new IllegalStateException("Unable to extract the trust manager on " + Platform.get()
                        + ", sslSocketFactory is " + String.valueOf(TlsSocketFactory.class));
            }

            httpClient.sslSocketFactory(tlsSocketFactory, trustManager);
            httpClient.retryOnConnectionFailure(true);
        } catch (Exception e) {
            // The try may fail before or after the timeouts were set, so they are set again here
            // together with retry, which the try only reaches after installing the factory.
            httpClient.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
        }
        // Added before the connectivity check, so it runs first and fetches a token even for
        // requests that the check then rejects.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Request.Builder original = chain.request().newBuilder();
                okhttp3.Request.Builder requestBuilder = original
                        .addHeader("Authorization", "Basic " + AuthProvider.getAuthToken(context, baleTokenUrl));
                return chain.proceed(requestBuilder.build());
            }
        });
        httpClient.addInterceptor(new ConnectivityInterceptor(context));
        return httpClient.build();
    }
}
