/*
 * Formats an amount for display, adding the default locale's digit grouping only from 1000 upward.
 */
package ir.draritra.paymentmodule.Helper;

import java.text.NumberFormat;

public final class AmountFormatter {

    public static String formatAmount(final Long amount) {
        // Values below 1000, including negatives, skip the formatter and come back as plain
        // digits, for example 999 gives "999".
        if (amount < 1000) {
            return String.valueOf(amount);
        } else {
            final NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setGroupingUsed(true);
            return numberFormat.format(amount);
        }
    }
}
