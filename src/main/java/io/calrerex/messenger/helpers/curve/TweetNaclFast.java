/*
 * Seals and opens messages between two X25519 keys. The Box constructor derives one shared key,
 * and each box or open call starts a fresh XSalsa20 stream from it with the caller's nonce. The
 * stream's first 32 bytes become a one-time Poly1305 key, and the rest encrypts or decrypts the
 * message. The tag is checked before any byte is decrypted. keyPair makes the random X25519 key
 * pairs that a Box is built from.
 */
package io.calrerex.messenger.helpers.curve;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Pack;

/**
 * NaCl's crypto_box (X25519, HSalsa20, XSalsa20-Poly1305) with TweetNaCl-fast's Box API, on
 * BouncyCastle. A box is the 16-byte Poly1305 tag followed by the ciphertext.
 */
public class TweetNaclFast {

    /**
     * One generator, shared by every keyPair call, supplies the random secret scalars.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Box {

        private static final int MACBYTES = 16;

        /**
         * The 32-byte HSalsa20 output of the X25519 agreement; every box and open keys XSalsa20
         * with it, so the costly agreement runs once per peer.
         */
        private final byte[] sharedKey;

        /** The box between the peer's public key and our secret key (crypto_box_beforenm). */
        public Box(byte[] theirPublicKey, byte[] mySecretKey) {
            byte[] shared = new byte[X25519.POINT_SIZE];
            X25519.calculateAgreement(mySecretKey, 0, theirPublicKey, 0, shared, 0);
            // The HSalsa20 input is 16 zero bytes, so the same two keys always give the same
            // shared key on both sides.
            sharedKey = hsalsa20(shared, new byte[16]);
            // The raw agreement is wiped once it is hashed, leaving only the derived key in the
            // object.
            Arrays.fill(shared, (byte) 0);
        }

        public static KeyPair keyPair() {
            byte[] secretKey = new byte[X25519.SCALAR_SIZE];
            X25519.generatePrivateKey(RANDOM, secretKey);
            byte[] publicKey = new byte[X25519.POINT_SIZE];
            X25519.generatePublicKey(secretKey, 0, publicKey, 0);
            return new KeyPair(publicKey, secretKey);
        }

        /**
         * The same nonce must never seal two messages under one Box, since both would get the same
         * keystream and Poly1305 key.
         */
        public byte[] box(byte[] message, byte[] nonce) {
            XSalsa20Engine salsa = stream(nonce);
            byte[] polyKey = new byte[32];
            // Encrypting 32 zero bytes yields the first 32 keystream bytes as the Poly1305 key, so
            // the message starts at keystream offset 32; swapping these two steps would break
            // compatibility with NaCl.
            salsa.processBytes(new byte[32], 0, 32, polyKey, 0);
            // The tag slot comes first, e.g. a 5-byte message gives a 21-byte box.
            byte[] out = new byte[MACBYTES + message.length];
            salsa.processBytes(message, 0, message.length, out, MACBYTES);
            // The tag covers only the ciphertext, from offset 16 to the end.
            byte[] tag = poly1305(polyKey, out, MACBYTES, message.length);
            System.arraycopy(tag, 0, out, 0, MACBYTES);
            return out;
        }

        /** The message, or null when the box is too short or its tag does not match. */
        public byte[] open(byte[] box, byte[] nonce) {
            // A box of exactly 16 bytes passes this check and opens to an empty message if its tag
            // matches.
            if (box == null || box.length < MACBYTES) {
                return null;
            }
            XSalsa20Engine salsa = stream(nonce);
            byte[] polyKey = new byte[32];
            salsa.processBytes(new byte[32], 0, 32, polyKey, 0);
            // The tag is recomputed from the keystream before decrypting, so a forged box is
            // rejected without producing plaintext.
            byte[] tag = poly1305(polyKey, box, MACBYTES, box.length - MACBYTES);
            // The comparison takes the same time wherever the tags differ, so timing does not
            // reveal how many tag bytes matched.
            if (!org.bouncycastle.util.Arrays.constantTimeAreEqual(tag, Arrays.copyOfRange(box, 0, MACBYTES))) {
                return null;
            }
            byte[] message = new byte[box.length - MACBYTES];
            // The keystream is already past its first 32 bytes, so decryption lines up with how
            // box encrypted.
            salsa.processBytes(box, MACBYTES, message.length, message, 0);
            return message;
        }

        private XSalsa20Engine stream(byte[] nonce) {
            // A new engine per call restarts the keystream at zero; the nonce must be 24 bytes,
            // the length XSalsa20 needs.
            XSalsa20Engine salsa = new XSalsa20Engine();
            salsa.init(true, new ParametersWithIV(new KeyParameter(sharedKey), nonce));
            return salsa;
        }

        private static byte[] poly1305(byte[] key, byte[] data, int offset, int length) {
            // A fresh Poly1305 per call, since each key may authenticate only one message.
            Poly1305 poly = new Poly1305();
            poly.init(new KeyParameter(key));
            poly.update(data, offset, length);
            byte[] tag = new byte[MACBYTES];
            poly.doFinal(tag, 0);
            return tag;
        }

        public static class KeyPair {

            private final byte[] publicKey;
            private final byte[] secretKey;

            KeyPair(byte[] publicKey, byte[] secretKey) {
                this.publicKey = publicKey;
                this.secretKey = secretKey;
            }

            public byte[] getPublicKey() {
                return publicKey;
            }

            public byte[] getSecretKey() {
                return secretKey;
            }
        }
    }

    /** HSalsa20: the Salsa20 core on key and a 16-byte input, without the final addition, words 0,5,10,15,6,7,8,9. */
    private static byte[] hsalsa20(byte[] key, byte[] in16) {
        int[] state = new int[16];
        // The four Salsa20 constant words sit on the diagonal, in words 0, 5, 10 and 15.
        state[0] = 0x61707865;
        state[5] = 0x3320646e;
        state[10] = 0x79622d32;
        state[15] = 0x6b206574;
        for (int i = 0; i < 4; i++) {
            // Key bytes 0 to 15 fill words 1 to 4, bytes 16 to 31 fill words 11 to 14, and the
            // input fills words 6 to 9.
            state[1 + i] = Pack.littleEndianToInt(key, 4 * i);
            state[11 + i] = Pack.littleEndianToInt(key, 16 + 4 * i);
            state[6 + i] = Pack.littleEndianToInt(in16, 4 * i);
        }
        int[] x = new int[16];
        Salsa20Engine.salsaCore(20, state, x);
        int[] idx = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            // salsaCore adds the input state back at its end, so subtracting it here leaves the
            // raw rounds' output; eight words give 32 little-endian bytes.
            Pack.intToLittleEndian(x[idx[i]] - state[idx[i]], out, 4 * i);
        }
        return out;
    }
}
