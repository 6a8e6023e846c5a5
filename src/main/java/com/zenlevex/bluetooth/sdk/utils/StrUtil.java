package com.zenlevex.bluetooth.sdk.utils;

/**
 * String helpers for logging.
 */
public class StrUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StrUtil() {
    }

    /**
     * Upper-case hex with no separator, e.g. {0x01, (byte) 0xAB} gives "01AB"; null gives "".
     */
    public static String byteArr2HexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
