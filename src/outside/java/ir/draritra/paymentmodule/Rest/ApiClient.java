package ir.draritra.paymentmodule.Rest;

import a.a.a.g_2;

import android.content.Context;

import b.a0_2;
import b.d0_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import na.m_2;

import ir.draritra.paymentmodule.auth.AuthProvider;

/**
 * a creator class to use whole api points, it has Authorization header provided by a builder
 */
public final class ApiClient {
    /**
     * Only buildAuthOkHttp reads this value. The other builders pass 30L directly, so changing it
     * changes only the auth client's timeouts.
     */
    static int TIMEOUT_SECONDS = 30;
    /**
     * The default and payment clients are built once on first use and then reused. The Context
     * from that first call stays in their ConnectivityInterceptor, and contexts passed later are
     * ignored.
     */
    private static m_2 defaultClient;
    private static m_2 paymentClient;
    private static m_2 sandboxClient;

    private static AuthProvider authProvider;

    public static void setAuthProvider(AuthProvider authProvider) {
        ApiClient.authProvider = authProvider;
    }

    public static AuthProvider getAuthProvider() {
        return ApiClient.authProvider;
    }

    public static m_2 getDefaultClient(Context context) {
        if (defaultClient == null) {
            m_2.b_2 retrofit = new m_2.b_2()
                    .d(getBaseUrl());
            d0_2.b_2 httpClient = new d0_2.b_2();
            httpClient.e(30L, TimeUnit.SECONDS)
                    .f(30L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .v = true;
            httpClient.c(new ConnectivityInterceptor(context));
            retrofit.c(httpClient.d());
            retrofit.e(oa.a_2.c());
            defaultClient = retrofit.f();
        }
        return defaultClient;
    }

    public static m_2 getPaymentClient(Context context) {
        if (paymentClient == null) {
            m_2.b_2 retrofit = new m_2.b_2()
                    .d("https://checkout.gateway.example/vpg/api/v0/");
            d0_2.b_2 httpClient = new d0_2.b_2();
            httpClient.e(30L, TimeUnit.SECONDS)
                    .f(30L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .v = true;
            // paymentClient alone adds NoHeaderInterceptor, and it is added ahead of the
            // connectivity check.
            httpClient.c(new NoHeaderInterceptor());
            httpClient.c(new ConnectivityInterceptor(context));
            retrofit.c(httpClient.d());
            retrofit.e(oa.a_2.c());
            paymentClient = retrofit.f();
        }
        return paymentClient;
    }

    /**
     * A new client is built on every call, because each SignData value is fixed into that client's
     * interceptor.
     */
    public static m_2 getSignedClient(Context context, String SignData) {
        m_2.b_2 retrofit = new m_2.b_2()
                .d("https://transfer.gateway.example:8443/api/");
        d0_2.b_2 httpClient = new d0_2.b_2();
        httpClient.e(30L, TimeUnit.SECONDS)
                .f(30L, TimeUnit.SECONDS)
                .b(30L, TimeUnit.SECONDS)
                .v = true;
        httpClient.c(new SignDataInterceptor(SignData));
        httpClient.c(new ConnectivityInterceptor(context));
        retrofit.c(httpClient.d());
        g_2 gsonBuilder = new g_2();
        gsonBuilder.m = false;
        retrofit.e(oa.a_2.d(gsonBuilder.a()));
        return retrofit.f();
    }

    /**
     * This client is also built fresh per call. It shares getBaseUrl with the default client but
     * adds an Authorization header.
     */
    public static m_2 getAuthClient(Context context, final String BaleTokenUrl) {
        m_2.b_2 retrofit = new m_2.b_2()
                .d(ApiClient.getBaseUrl());
        d0_2 httpClient = buildAuthOkHttp(context, BaleTokenUrl);
        retrofit.c(httpClient);
        retrofit.e(oa.a_2.c());
        return retrofit.f();
    }

    public static String getBaseUrl() {
        return "https://api.gateway.example/api/0/";
    }

    private static d0_2 buildAuthOkHttp(final Context context, final String baleTokenUrl) {
        d0_2.b_2 httpClient = new d0_2.b_2();
        try {
            httpClient.e(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .f(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .b(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
            X509TrustManager trustManager;

            // A null trust manager throws inside the try, so it lands in the catch below like any
            // other setup failure.
            trustManager = y0.e_2.k().f(tlsSocketFactory);
            if (trustManager == null) {
                throw new IllegalStateException("Unable to extract the trust manager on " + y0.e_2.k()
                        + ", sslSocketFactory is " + String.valueOf(TlsSocketFactory.class));
            }

            httpClient.l = tlsSocketFactory;
            httpClient.m = y0.e_2.k().a(trustManager);
            httpClient.v = true;
        } catch (Exception e) {
            // This is the fallback when TLS setup fails: the timeouts are the same, but the client
            // never receives tlsSocketFactory.
            httpClient.e(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .f(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .b(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .v = true;
        }
        httpClient.c(new a0_2() {
            @Override
            public b.d_2 a(a0_2.a_2 chain) throws IOException {
                b.b_2.a_2 original = chain.a().a();
                b.b_2.a_2 requestBuilder = original
                        .e("Authorization", "Basic " + AuthProvider.getAuthToken(context, baleTokenUrl));
                return chain.a(requestBuilder.f());
            }
        });
        httpClient.c(new ConnectivityInterceptor(context));
        return httpClient.d();
    }
}
