/*
 * Returns the 32-byte SHA-256 digest of the given bytes, turning the checked missing-algorithm
 * exception into an unchecked IllegalStateException.
 */
package sa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of bytes.
 */
public class HashUtils {

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
