package encoding;

import org.bouncycastle.util.encoders.Hex;

/**
 * Lower-case hex text of bytes, and back.
 */
public class HexEncoder {

    public static String encode(byte[] data) {
        return Hex.toHexString(data);
    }

    /** Throws on text that is not an even count of hex digits. */
    public static byte[] decode(String hex) {
        return Hex.decode(hex);
    }
}
