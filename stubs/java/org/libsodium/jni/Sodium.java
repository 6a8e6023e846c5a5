// Stand-in for libsodium-jni's Sodium (org.libsodium.jni), which no registry here serves: the sealed box
// (crypto_box_seal) written on BouncyCastle. An ephemeral X25519 key pair is made; the box key is
// HSalsa20(X25519(ephemeral secret, recipient key), 0); the nonce is Blake2b-192(ephemeral pk || recipient pk);
// the message is sealed with XSalsa20-Poly1305. Output: ephemeral pk (32) || tag (16) || ciphertext, as libsodium.
package org.libsodium.jni;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Pack;

import java.security.SecureRandom;
import java.util.Arrays;

public class Sodium {
    private static final int PUBLICKEYBYTES = 32;
    private static final int MACBYTES = 16;
    private static final int NONCEBYTES = 24;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static int crypto_box_sealbytes() {
        return PUBLICKEYBYTES + MACBYTES;
    }

    /** Seals the first mlen bytes of m for pk into c (at least mlen + 48 bytes). Returns 0, or -1 on bad input. */
    public static int crypto_box_seal(byte[] c, byte[] m, int mlen, byte[] pk) {
        if (c == null || m == null || pk == null || pk.length != PUBLICKEYBYTES || mlen < 0 || mlen > m.length
                || c.length < mlen + crypto_box_sealbytes()) {
            return -1;
        }
        byte[] esk = new byte[X25519.SCALAR_SIZE];
        X25519.generatePrivateKey(RANDOM, esk);
        byte[] epk = new byte[X25519.POINT_SIZE];
        X25519.generatePublicKey(esk, 0, epk, 0);
        byte[] shared = new byte[X25519.POINT_SIZE];
        if (!X25519.calculateAgreement(esk, 0, pk, 0, shared, 0)) {
            return -1;
        }
        byte[] key = hsalsa20(shared, new byte[16]);

        Blake2bDigest blake = new Blake2bDigest(NONCEBYTES * 8);
        blake.update(epk, 0, epk.length);
        blake.update(pk, 0, pk.length);
        byte[] nonce = new byte[NONCEBYTES];
        blake.doFinal(nonce, 0);

        // crypto_secretbox: the first 32 bytes of the XSalsa20 stream key Poly1305, the rest encrypt the message
        XSalsa20Engine salsa = new XSalsa20Engine();
        salsa.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        byte[] polyKey = new byte[32];
        salsa.processBytes(new byte[32], 0, 32, polyKey, 0);
        byte[] ct = new byte[mlen];
        salsa.processBytes(m, 0, mlen, ct, 0);
        Poly1305 poly = new Poly1305();
        poly.init(new KeyParameter(polyKey));
        poly.update(ct, 0, ct.length);
        byte[] tag = new byte[MACBYTES];
        poly.doFinal(tag, 0);

        System.arraycopy(epk, 0, c, 0, PUBLICKEYBYTES);
        System.arraycopy(tag, 0, c, PUBLICKEYBYTES, MACBYTES);
        System.arraycopy(ct, 0, c, PUBLICKEYBYTES + MACBYTES, mlen);
        Arrays.fill(esk, (byte) 0);
        Arrays.fill(shared, (byte) 0);
        Arrays.fill(key, (byte) 0);
        return 0;
    }

    /** HSalsa20: the Salsa20 core on key and a 16-byte input, without the final addition, words 0,5,10,15,6,7,8,9. */
    static byte[] hsalsa20(byte[] key, byte[] in16) {
        int[] state = new int[16];
        state[0] = 0x61707865;
        state[5] = 0x3320646e;
        state[10] = 0x79622d32;
        state[15] = 0x6b206574;
        for (int i = 0; i < 4; i++) {
            state[1 + i] = Pack.littleEndianToInt(key, 4 * i);
            state[11 + i] = Pack.littleEndianToInt(key, 16 + 4 * i);
            state[6 + i] = Pack.littleEndianToInt(in16, 4 * i);
        }
        int[] x = new int[16];
        Salsa20Engine.salsaCore(20, state, x);   // x = rounds(state) + state
        int[] idx = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            Pack.intToLittleEndian(x[idx[i]] - state[idx[i]], out, 4 * i);
        }
        return out;
    }
}
