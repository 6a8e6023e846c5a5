/*
 * Holds static helpers for bill data. One maps a numeric bill type to a title string resource and
 * an icon drawable resource. The others work on digit strings: a zero-padding routine, a weighted
 * modulo-11 check digit over a 12-digit value, and an eight-digit prefix read from a value padded
 * to 13 characters. The check-digit method depends on the padding helper, so changing padLeft
 * changes its result.
 */
package ir.draritra.paymentmodule.Helper;

import ir.draritra.paymentmodule.R;

import java.util.HashMap;
import java.util.Map;

public final class BillUtils {

    /**
     * A fresh map is built on each call, so callers may change it freely. Types 1 to 9 are known,
     * and types 6 and 7 share one entry.
     */
    public static Map<String, Integer> getBillTypeInfo(int type) {
        Map<String, Integer> billTypeInfo = new HashMap<String, Integer>();
        int title, icon;
        switch (type) {
            case 1:
                title = R.string.ab;
                icon = R.drawable.ab;
                break;
            case 2:
                title = R.string.bargh;
                icon = R.drawable.bargh;
                break;
            case 3:
                title = R.string.gaz;
                icon = R.drawable.gaz;
                break;
            case 4:
                title = R.string.tell;
                icon = R.drawable.tell;
                break;
            case 5:
                title = R.string.mobile;
                icon = R.drawable.mobile;
                break;
            case 6:
            case 7:
                title = R.string.municipal_charges;
                icon = R.drawable.mn;
                break;
            case 8:
                title = R.string.tax;
                icon = R.drawable.tax;
                break;
            case 9:
                title = R.string.fine;
                icon = R.drawable.fine;
                break;
            // Any other type gets the not_found title and an icon of 0, so callers must handle a
            // zero drawable id.
            default:
                title = R.string.not_found;
                icon = 0;
                break;
        }
        // Callers read the results under these exact keys; the icon is stored under "icon1", not
        // "icon".
        billTypeInfo.put("title", title);
        billTypeInfo.put("icon1", icon);
        return billTypeInfo;
    }

    /**
     * Gives one digit character as a string, computed from a value of up to 12 digits. Any
     * non-digit character throws NumberFormatException.
     */
    public static String computeCheckDigit(String billID) {
        // Shorter input is zero-padded to 12 characters. Longer input is left as is, so only its
        // first 12 characters are weighted.
        billID = padLeft(billID, 12);
        int factor = 0;
        // Weights run 2 to 7 from the rightmost digit and then start again at 2. For "1" padded to
        // "000000000001", only this term counts: 1 * 2 = 2.
        factor += Integer.parseInt(String.valueOf(billID.charAt(11))) * 2;
        factor += Integer.parseInt(String.valueOf(billID.charAt(10))) * 3;
        factor += Integer.parseInt(String.valueOf(billID.charAt(9))) * 4;
        factor += Integer.parseInt(String.valueOf(billID.charAt(8))) * 5;
        factor += Integer.parseInt(String.valueOf(billID.charAt(7))) * 6;
        factor += Integer.parseInt(String.valueOf(billID.charAt(6))) * 7;
        factor += Integer.parseInt(String.valueOf(billID.charAt(5))) * 2;
        factor += Integer.parseInt(String.valueOf(billID.charAt(4))) * 3;
        factor += Integer.parseInt(String.valueOf(billID.charAt(3))) * 4;
        factor += Integer.parseInt(String.valueOf(billID.charAt(2))) * 5;
        factor += Integer.parseInt(String.valueOf(billID.charAt(1))) * 6;
        factor += Integer.parseInt(String.valueOf(billID.charAt(0))) * 7;
        // Continuing the example, 2 % 11 = 2, which is neither 0 nor 1, so the result is 11 - 2 =
        // 9.
        factor = factor % 11;
        boolean isZero = factor == 0;
        boolean isOne = factor == 1;
        // Remainders 0 and 1 both map to 0, because 11 - 0 and 11 - 1 would not fit in one digit.
        // The result therefore always stays between 0 and 9.
        if (isZero || isOne) {
            factor = 0;
        } else {
            factor = 11 - factor;
        }

        return String.valueOf(factor);
    }

    /**
     * For example, "1234567890123" gives 12345678 * 1000 = 12345678000, while "12345" is padded to
     * "0000000012345" and gives 0.
     */
    public static long parseBillIdPrefix(String value) {
        StringBuilder newValue = new StringBuilder();
        int len = value.length();
        // Input of 13 or more characters is not padded, so the first 8 characters are read as they
        // stand. Any non-digit among them throws NumberFormatException.
        if (len < 13) {
            for (int i = 0; i < 13 - len; ++i) {
                newValue.append("0");
            }
            value = newValue + value;
        }
        return Long.parseLong(value.substring(0, 8)) * 1000;
    }

    /**
     * Left-pads with '0' up to len, for example ("42", 5) gives "00042". A value already len or
     * longer comes back unchanged and is never cut.
     */
    public static String padLeft(String value, int len) {
        int padding = len - value.length();
        if (padding <= 0) {
            return value;
        } else {
            char[] arr = new char[padding];
            int i = arr.length - 1;
            while (i >= 0) {
                arr[i] = '0';
                --i;
            }
            return new String(arr).concat(value);
        }
    }
}
