// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Wraps the real Memo (its XDR method is private to the real SDK's package).
package org.calrerex.sdk;

public final class Memo {
    final org.stellar.sdk.Memo real;

    private Memo(org.stellar.sdk.Memo real) {
        this.real = real;
    }

    public static Memo text(String text) {
        return new Memo(org.stellar.sdk.Memo.text(text));
    }

    public static Memo hash(String hexString) {
        return new Memo(org.stellar.sdk.Memo.hash(hexString));
    }

    static Memo of(org.stellar.sdk.Memo real) {
        return real == null ? null : new Memo(real);
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
