/*
 * Formats ISO instants as English UTC dates, amounts to seven decimals, and the native asset code
 * as "PMN".
 */
package app.ui

import java.util.Locale
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * App-wide formatting helpers: date, amount and asset display code.
 */
class AmountFormatter {

    companion object {
        fun formatDate(str: String): String {
            // Instant.parse throws on input that is not an ISO-8601 instant.
            return DateTimeFormatter
                .ofPattern("MMM dd, uuuu", Locale.ENGLISH)
                .withZone(ZoneId.of("UTC"))
                .format(Instant.parse(str))
        }

        fun formatAmount(string: String?): String {
            if (string == null) return "0.00"
            // For example, "1.5" becomes "1.5000000". Non-numeric input throws
            // NumberFormatException.
            return String.format(Locale.ENGLISH, "%.7f", string.toDouble())
        }

        fun displayAssetCode(assetCode: String): String =
            if (assetCode == "native") "PMN" else assetCode
    }
}
