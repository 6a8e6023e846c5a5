// Stand-in for the obfuscator's pair cipher (crypto.CharCipher) that TransferApi uses to decode its hidden entry
// URLs. It can't be had and is not written: the hidden strings stay hidden, so a call fails (the caller's literals
// are empty, so it fails before it gets here).
package crypto;

public final class CharCipher {
    private CharCipher() {
    }

    public static void transform(char[] pair, char a, char b, char c, char d) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
