// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class Util {
    public static byte[] hexToBytes(String s) {
        return org.stellar.sdk.Util.hexToBytes(s);
    }
}
