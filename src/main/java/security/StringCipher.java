package security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Keyed reversible encoding of Base64 text: each character of the Base64 alphabet is shifted
 * within that alphabet by a step taken from the SHA-256 of the key; other characters ('=' padding)
 * stay as they are. encrypt and decrypt are exact inverses of each other for any string, so the
 * output stays plain Base64-alphabet text. This is an obfuscation, not authenticated encryption.
 */
public class StringCipher {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final byte[] steps;

    public StringCipher(String key) throws GeneralSecurityException {
        steps = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    public String encrypt(String text) {
        return shift(text, 1);
    }

    public String decrypt(String text) {
        return shift(text, -1);
    }

    private String shift(String text, int direction) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = ALPHABET.indexOf(c);
            if (index < 0) {
                out.append(c);
                continue;
            }
            int step = (steps[i % steps.length] & 0xff) % ALPHABET.length();
            int moved = Math.floorMod(index + direction * step, ALPHABET.length());
            out.append(ALPHABET.charAt(moved));
        }
        return out.toString();
    }
}
