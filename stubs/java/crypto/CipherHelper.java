// Stand-in for the obfuscator's key-stream step (crypto.CipherHelper) that PaymentGateway and PaymentManager use to
// decode their hidden entry URLs. It can't be had and is not written: the hidden strings stay hidden, so a call
// fails (the callers' literals are empty, so they fail before they get here).
package crypto;

public final class CipherHelper {
    private CipherHelper() {
    }

    public static void advance(char[] secret, char[] keyword, int index) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static void shuffle(char[] key1, char[] key2, int index) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
