// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The fork keeps the old public names; each hands on to the real StrKey.
package org.calrerex.sdk;

public class StrKey {
    public static String encodeStellarAccountId(byte[] data) {
        return org.stellar.sdk.StrKey.encodeEd25519PublicKey(data);
    }

    public static byte[] decodeStellarAccountId(String data) {
        return org.stellar.sdk.StrKey.decodeEd25519PublicKey(data);
    }

    public static byte[] decodeStellarSecretSeed(char[] data) {
        return org.stellar.sdk.StrKey.decodeEd25519SecretSeed(data);
    }
}
