package ir.draritra.paymentmodule.Rest;

import b.a0_2;

import java.io.IOException;

/**
 * Passes each request on unchanged.
 */
final class NoHeaderInterceptor implements a0_2 {

    @Override
    public b.d_2 a(a0_2.a_2 chain) throws IOException {
        // Rebuilds the request from its own builder without adding anything, so it goes on as it
        // arrived.
        b.b_2.a_2 original = chain.a().a();
        return chain.a(original.f());
    }
}
