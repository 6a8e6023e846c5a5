/*
 * Keeps one key, fixed at construction, for every call on the instance. encrypt and decrypt wrap
 * the byte methods with UTF-8 text and Base64, and decrypt only undoes encrypt made under the same
 * password. Each encryptBytes call draws a new IV from one shared SecureRandom, so the same text
 * encrypted twice gives different output.
 */
package eb;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM under the SHA-256 of a password. Output: a fresh 12-byte IV followed by the
 * ciphertext and its tag; the string forms are Base64 of that. A wrong password fails the tag
 * check, so decrypt throws instead of returning garbage.
 */
public class AesCipher {

    /**
     * The 12-byte GCM nonce; decryptBytes reads exactly this many leading bytes back as the IV.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A full 16-byte tag is appended by doFinal, so output is IV_LENGTH + plain length + 16, e.g.
     * 5 plain bytes give 33.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public AesCipher(String password) {
        try {
            // SHA-256 gives 32 bytes, hence a 256-bit AES key; the same password always yields the
            // same key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encryptBytes(byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    private byte[] decryptBytes(byte[] data) throws GeneralSecurityException {
        // Guards the copyOfRange and the length arithmetic below against input too short to hold
        // an IV.
        if (data.length < IV_LENGTH) {
            throw new GeneralSecurityException("data too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // Decrypts from offset IV_LENGTH; doFinal checks the tag before it returns any plaintext.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        return Base64.encodeToString(encryptBytes(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String data) throws GeneralSecurityException {
        // Base64.DEFAULT decoding reads the NO_WRAP text that encrypt produces.
        return new String(decryptBytes(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
