// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Wraps the real transaction: XDR, hashing and signing are the real SDK's.
package org.calrerex.sdk;

import java.io.IOException;

public class AbstractTransaction {
    final org.stellar.sdk.AbstractTransaction real;

    AbstractTransaction(org.stellar.sdk.AbstractTransaction real) {
        this.real = real;
    }

    public static AbstractTransaction fromEnvelopeXdr(String envelope, Network network) throws IOException {
        org.stellar.sdk.AbstractTransaction tx = org.stellar.sdk.AbstractTransaction.fromEnvelopeXdr(envelope, network);
        return tx instanceof org.stellar.sdk.Transaction
                ? new Transaction((org.stellar.sdk.Transaction) tx) : new AbstractTransaction(tx);
    }

    public void sign(org.stellar.sdk.KeyPair signer) {
        real.sign(signer);
    }

    public String hashHex() {
        return real.hashHex();
    }

    public String toEnvelopeXdrBase64() {
        return real.toEnvelopeXdrBase64();
    }

    public java.util.List<org.stellar.sdk.xdr.DecoratedSignature> getSignatures() {
        return real.getSignatures();
    }
}
