package ir.draritra.paymentmodule.Rest;

import b.a0_2;

import java.io.IOException;

/**
 * Adds the Sign-Data header to each request.
 */
final class SignDataInterceptor implements a0_2 {

    /**
     * Every request through a client built with this interceptor carries the same value, so a
     * different Sign-Data value needs a new client.
     */
    final String signData;

    SignDataInterceptor(String signData) {
        this.signData = signData;
    }

    @Override
    public b.d_2 a(a0_2.a_2 chain) throws IOException {
        b.b_2.a_2 original = chain.a().a();
        b.b_2.a_2 requestBuilder = original
                .e("Sign-Data", signData);
        return chain.a(requestBuilder.f());
    }
}
