package encoding;

import android.util.Base64;

/**
 * The app's Base64 helper, on bytes in and bytes out; encoding has no line breaks. encode and
 * encodeBase64 are the same, as are decode and decodeBase64.
 */
public class Base64Utils {

    public static byte[] encodeBase64(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return encodeBase64(data);
    }

    public static byte[] decode(byte[] data) {
        return decodeBase64(data);
    }
}
