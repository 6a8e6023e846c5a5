/*
 * Holds one fixed value for its lifetime, which is why getSignedClient builds a new instance for
 * each value.
 */
package ir.draritra.paymentmodule.Rest;

import okhttp3.Interceptor;

import java.io.IOException;

/**
 * Adds the Sign-Data header to each request.
 */
final class SignDataInterceptor implements Interceptor {

    final String signData;

    SignDataInterceptor(String signData) {
        this.signData = signData;
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        okhttp3.Request.Builder original = chain.request().newBuilder();
        // addHeader appends rather than replaces, and OkHttp rejects a null value, so a null
        // signData throws when a request is sent.
        okhttp3.Request.Builder requestBuilder = original
                .addHeader("Sign-Data", signData);
        return chain.proceed(requestBuilder.build());
    }
}
