// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package ir.bamboosoft.stellarsdk.sdk;

public class StrKey {
    public static byte[] decodeStellarAccountId(String data) {
        return org.stellar.sdk.StrKey.decodeEd25519PublicKey(data);
    }

    public static byte[] decodeStellarSecretSeed(char[] data) {
        return org.stellar.sdk.StrKey.decodeEd25519SecretSeed(data);
    }
}
