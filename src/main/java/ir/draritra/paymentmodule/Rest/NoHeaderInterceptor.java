/*
 * Forwards each request through a fresh builder copy with no headers added, ahead of the payment
 * client's connectivity check.
 */
package ir.draritra.paymentmodule.Rest;

import okhttp3.Interceptor;

import java.io.IOException;

/**
 * Passes each request on unchanged.
 */
final class NoHeaderInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        okhttp3.Request.Builder original = chain.request().newBuilder();
        return chain.proceed(original.build());
    }
}
