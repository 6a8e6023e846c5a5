package io.calrerex.messenger.helpers.curve;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.math.ec.rfc7748.X25519;
import org.stellar.sdk.StrKey;

/** The X25519 keys of an account's seed as ed2curve derives them (SHA-512 of the seed, clamped): what a bank or DApp that holds them seals to or opens with. */
public final class CurveKeys {
    public final byte[] publicKey = new byte[32];
    public final byte[] secretKey;

    public CurveKeys(char[] seed) {
        try {
            secretKey = Arrays.copyOf(MessageDigest.getInstance("SHA-512").digest(StrKey.decodeEd25519SecretSeed(seed)), 32);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        secretKey[0] &= (byte) 248;
        secretKey[31] &= 127;
        secretKey[31] |= 64;
        X25519.scalarMultBase(secretKey, 0, publicKey, 0);
    }

    /** The text sealed to these keys, in Base64, as CurveEncryption.encryptNew seals it. */
    public String seal(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(CurveEncryption.crypto_box_seal(text.getBytes("UTF-8"), publicKey));
    }

    /** The Base64 text opened with these keys (quotes around it, as a JSON string holds it, are left out). */
    public String open(String sealed) throws Exception {
        byte[] box = java.util.Base64.getDecoder().decode(sealed.replace("\"", ""));
        return new String(CurveEncryption.crypto_box_seal_open(box, publicKey, secretKey), "UTF-8");
    }
}
