/*
 * Converts Persian digits and the Arabic decimal separator to ASCII, and formats numeric strings
 * to seven decimals before handing them to AppUtils.toPersianDigits.
 */
package io.calrerex.messenger.helpers

import java.text.DecimalFormat

object PersianDigitsFormatter {

    /**
     * Replaces each digit U+06F0 to U+06F9 with 0 to 9, and U+066B with a period. All other
     * characters are left unchanged.
     */
    fun toEnglishDigits(faNumber: String): String {

        var outputEn = faNumber

        outputEn = outputEn.replace("۰", "0")
        outputEn = outputEn.replace("۱", "1")
        outputEn = outputEn.replace("۲", "2")
        outputEn = outputEn.replace("۳", "3")
        outputEn = outputEn.replace("۴", "4")
        outputEn = outputEn.replace("۵", "5")
        outputEn = outputEn.replace("۶", "6")
        outputEn = outputEn.replace("۷", "7")
        outputEn = outputEn.replace("۸", "8")
        outputEn = outputEn.replace("۹", "9")
        outputEn = outputEn.replace("\u066b", ".")

        return outputEn
    }

    fun formatToPersian(number: String): String {
        val decimalFormat = DecimalFormat("0.0000000")
        return AppUtils.toPersianDigits(toEnglishDigits(decimalFormat.format(number.toDouble()).toString()).toString())
    }

}
