// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

import net.i2p.crypto.eddsa.EdDSAPrivateKey;
import net.i2p.crypto.eddsa.EdDSAPublicKey;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveSpec;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec;
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec;

public class KeyPair extends org.stellar.sdk.KeyPair {
    public static final EdDSANamedCurveSpec ed25519 = EdDSANamedCurveTable.getByName("Ed25519");

    private KeyPair(EdDSAPublicKey publicKey, EdDSAPrivateKey privateKey) {
        super(publicKey, privateKey);
    }

    public static KeyPair fromSecretSeed(char[] seed) {
        return fromSecretSeed(org.stellar.sdk.StrKey.decodeEd25519SecretSeed(seed));
    }

    public static KeyPair fromSecretSeed(String seed) {
        return fromSecretSeed(seed.toCharArray());
    }

    public static KeyPair fromSecretSeed(byte[] seed) {
        EdDSAPrivateKeySpec privateKeySpec = new EdDSAPrivateKeySpec(seed, ed25519);
        EdDSAPublicKeySpec publicKeySpec = new EdDSAPublicKeySpec(privateKeySpec.getA(), ed25519);
        return new KeyPair(new EdDSAPublicKey(publicKeySpec), new EdDSAPrivateKey(privateKeySpec));
    }

    public static KeyPair fromAccountId(String accountId) {
        byte[] publicKey = org.stellar.sdk.StrKey.decodeEd25519PublicKey(accountId);
        return new KeyPair(new EdDSAPublicKey(new EdDSAPublicKeySpec(publicKey, ed25519)), null);
    }

    /** The fork's helper: the raw 32-byte seed behind an encoded secret seed. */
    public byte[] getSecretSeedBytes(char[] seed) {
        return org.stellar.sdk.StrKey.decodeEd25519SecretSeed(seed);
    }
}
