// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import java.io.Closeable;

public class SSEStream<T> implements Closeable {
    private final org.stellar.sdk.requests.SSEStream<?> real;

    public SSEStream(org.stellar.sdk.requests.SSEStream<?> real) {
        this.real = real;
    }

    @Override
    public void close() {
        real.close();
    }
}
