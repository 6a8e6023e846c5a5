// Stand-in for the Base64 helper of the rsa_string library (com.aghabalaee.siavash.rsa_string.util), which no
// registry here serves: standard Base64 (RFC 4648, padded, no line breaks) over the platform codec.
package com.aghabalaee.siavash.rsa_string.util;

public final class Base64 {
    private Base64() {
    }

    public static byte[] encodeBase64(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    /** Line breaks and other whitespace in the input are skipped. */
    public static byte[] decodeBase64(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
