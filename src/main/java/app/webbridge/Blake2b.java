package app.webbridge;

import org.bouncycastle.crypto.digests.Blake2bDigest;

/**
 * Unkeyed BLAKE2b with a chosen output length in bytes (BouncyCastle's Blake2bDigest).
 */
public class Blake2b {

    private final Blake2bDigest digest;

    private Blake2b(int lengthBytes) {
        digest = new Blake2bDigest(lengthBytes * 8);
    }

    public void update(byte[] data) {
        digest.update(data, 0, data.length);
    }

    /** The hash of everything updated so far; the digest then starts over. */
    public byte[] digest() {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public static class Factory {

        public static Blake2b create(int lengthBytes) {
            return new Blake2b(lengthBytes);
        }
    }
}
