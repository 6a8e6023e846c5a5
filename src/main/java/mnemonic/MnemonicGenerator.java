/*
 * Entropy from one shared SecureRandom goes through toMnemonic, which appends the SHA-256 checksum
 * bits and maps each 11-bit group to a word. In the other direction, createSeed and deriveKeyPair
 * first run validate, which rebuilds the bits from the word indices and recomputes the checksum.
 * toSeed then stretches the phrase, and deriveKeyPair passes the seed through derivePath, with one
 * HMAC-SHA512 step per hardened index. Apart from the random source, all state is local to each
 * call.
 */
package mnemonic;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;

import nb.Language;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.calrerex.sdk.KeyPair;

/**
 * BIP-39 mnemonics and the Stellar keys derived from them (SEP-0005): entropy to words with a
 * checksum, words to a 64-byte seed by PBKDF2-HMAC-SHA512, and the seed to the ed25519 key at
 * m/44'/148'/index' by SLIP-0010.
 */
public class MnemonicGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PBKDF2_ROUNDS = 2048;
    /**
     * Setting the top bit marks an index as hardened; as an int this constant is negative, so it
     * is only ever ORed in, e.g. 44 | HARDENED is 0x8000002C.
     */
    private static final int HARDENED = 0x80000000;

    /** A new 12-word English phrase. */
    public static String generate() {
        return new String(generate12WordMnemonic());
    }

    /** 128 bits of fresh entropy as 12 English words separated by single spaces. */
    public static char[] generate12WordMnemonic() {
        // 16 bytes give 128 entropy bits plus 4 checksum bits, which is 12 words of 11 bits each.
        byte[] entropy = new byte[16];
        RANDOM.nextBytes(entropy);
        return toMnemonic(entropy, Language.ENGLISH.getWords()).toCharArray();
    }

    /** 256 bits of fresh entropy as 24 English words separated by single spaces. */
    public static char[] generate24WordMnemonic() {
        // 32 bytes give 256 entropy bits plus 8 checksum bits, which is 24 words.
        byte[] entropy = new byte[32];
        RANDOM.nextBytes(entropy);
        return toMnemonic(entropy, Language.ENGLISH.getWords()).toCharArray();
    }

    /** The BIP-39 seed of a valid phrase, with no passphrase. */
    public static byte[] createSeed(char[] mnemonic) throws MnemonicException {
        validate(mnemonic);
        return toSeed(mnemonic, null);
    }

    /** The Stellar key pair of account index of a valid phrase (SEP-0005). */
    public static KeyPair deriveKeyPair(char[] mnemonic, char[] passphrase, int index) throws MnemonicException {
        validate(mnemonic);
        byte[] seed = toSeed(mnemonic, passphrase);
        byte[] key = derivePath(seed, 44 | HARDENED, 148 | HARDENED, index | HARDENED);
        // The seed is zeroed once the key is derived; this method does not zero the derived key
        // array.
        Arrays.fill(seed, (byte) 0);
        return KeyPair.fromSecretSeed(key);
    }

    static String toMnemonic(byte[] entropy, List<String> words) {
        byte[] hash = sha256(entropy);
        // One checksum bit per 32 entropy bits: 128 bits give 132 in total, and 256 give 264.
        int bits = entropy.length * 8 + entropy.length * 8 / 32;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bits / 11; i++) {
            int index = 0;
            for (int j = 0; j < 11; j++) {
                int bit = i * 11 + j;
                // Bits are read most significant first, so each index runs from 0 to 2047 and the
                // word list needs 2048 entries.
                index = (index << 1) | (bitAt(entropy, hash, bit) ? 1 : 0);
            }
            if (i > 0) {
                out.append(' ');
            }
            out.append(words.get(index));
        }
        return out.toString();
    }

    private static boolean bitAt(byte[] entropy, byte[] hash, int bit) {
        int entropyBits = entropy.length * 8;
        // Bits past the entropy come from the hash: with 16-byte entropy, bit 130 is hash bit 2.
        byte b = bit < entropyBits ? entropy[bit / 8] : hash[(bit - entropyBits) / 8];
        return ((b >> (7 - bit % 8)) & 1) == 1;
    }

    /** Checks the words against the list the first word belongs to, and the checksum bits. */
    private static void validate(char[] mnemonic) throws MnemonicException {
        String phrase = Normalizer.normalize(new String(mnemonic), Normalizer.Form.NFKD).trim();
        if (phrase.isEmpty()) {
            throw new MnemonicException("empty mnemonic");
        }
        String[] parts = phrase.split("\\s+");
        // Only phrases of 12, 15, 18, 21 or 24 words pass.
        if (parts.length < 12 || parts.length > 24 || parts.length % 3 != 0) {
            throw new MnemonicException("word count " + parts.length);
        }
        // The list is chosen by the first word alone, with English tried first; a phrase that
        // mixes lists fails at the word lookup below.
        List<String> words = Language.ENGLISH.getWords().contains(parts[0])
                ? Language.ENGLISH.getWords() : Language.PERSIAN.getWords();
        int totalBits = parts.length * 11;
        // Each 33 bits hold 32 entropy bits and one checksum bit: 12 words give 132 bits with 4
        // checksum bits, and 24 words give 264 bits with 8.
        int checksumBits = totalBits / 33;
        byte[] all = new byte[(totalBits + 7) / 8];
        for (int i = 0; i < parts.length; i++) {
            int index = words.indexOf(parts[i]);
            if (index < 0) {
                throw new MnemonicException("word not in list: " + parts[i]);
            }
            for (int j = 0; j < 11; j++) {
                if (((index >> (10 - j)) & 1) == 1) {
                    int bit = i * 11 + j;
                    all[bit / 8] |= (byte) (1 << (7 - bit % 8));
                }
            }
        }
        // Keeps only the entropy bytes, (132 - 4) / 8 = 16 for 12 words; the trailing checksum
        // bits stay in all.
        byte[] entropy = Arrays.copyOf(all, (totalBits - checksumBits) / 8);
        byte[] hash = sha256(entropy);
        // The checksum is the leading checksumBits bits of the SHA-256 of the rebuilt entropy.
        for (int k = 0; k < checksumBits; k++) {
            int bit = entropy.length * 8 + k;
            boolean have = ((all[bit / 8] >> (7 - bit % 8)) & 1) == 1;
            boolean want = ((hash[k / 8] >> (7 - k % 8)) & 1) == 1;
            if (have != want) {
                throw new MnemonicException("checksum mismatch");
            }
        }
    }

    /** PBKDF2-HMAC-SHA512, 2048 rounds, of the NFKD phrase, salted with "mnemonic" + NFKD passphrase. */
    static byte[] toSeed(char[] mnemonic, char[] passphrase) {
        // Unlike validate, this does not trim, so the seed comes from the phrase exactly as passed
        // in; a null passphrase gives the salt "mnemonic".
        String phrase = Normalizer.normalize(new String(mnemonic), Normalizer.Form.NFKD);
        String salt = "mnemonic" + (passphrase == null ? "" : Normalizer.normalize(new String(passphrase), Normalizer.Form.NFKD));
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA512Digest());
        generator.init(utf8(phrase), utf8(salt), PBKDF2_ROUNDS);
        // 512 bits, so the seed is 64 bytes.
        return ((KeyParameter) generator.generateDerivedParameters(512)).getKey();
    }

    /** SLIP-0010 for ed25519: only hardened steps. */
    static byte[] derivePath(byte[] seed, int... path) {
        // Master step: the left 32 bytes become the key and the right 32 bytes the chain code.
        byte[] i = hmacSha512(utf8("ed25519 seed"), seed);
        byte[] key = Arrays.copyOfRange(i, 0, 32);
        byte[] chain = Arrays.copyOfRange(i, 32, 64);
        for (int index : path) {
            // 37 bytes: 0x00, then the 32-byte parent key, then the index big-endian (ByteBuffer's
            // default order).
            byte[] data = ByteBuffer.allocate(37).put((byte) 0).put(key).putInt(index).array();
            i = hmacSha512(chain, data);
            key = Arrays.copyOfRange(i, 0, 32);
            chain = Arrays.copyOfRange(i, 32, 64);
        }
        // The final chain code is dropped; an empty path returns the master key.
        return key;
    }

    private static byte[] hmacSha512(byte[] key, byte[] data) {
        HMac mac = new HMac(new SHA512Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[64];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] sha256(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
