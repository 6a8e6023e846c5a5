package io.calrerex.messenger.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits integer and fraction digits in a text field; both counts must be at least 1, since a
 * bound of -1 makes an invalid pattern.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private Pattern digitPattern;
    private final int decimalDigits,integerDigits;

    public DecimalDigitsInputFilter( int integerDigits, int decimalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
        buildPattern(integerDigits, decimalDigits);
    }

    private void buildPattern(int integerCount ,int decimalCount){
        // Bounds are one less because the text matched excludes the pending character; e.g. (5, 2)
        // allows "1234", so a fifth digit is still accepted.
        digitPattern = Pattern.compile("[0-9]{0,"+ (integerCount - 1) +"}+((\\.[0-9]{0,"+(decimalCount - 1)+"})?)|(\\.)?");

    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Once a decimal point is present the integer part may be two characters longer
        if (!dest.toString().contains(".") && !source.toString().contains(".")) {
            buildPattern(integerDigits, decimalDigits);
        }else {
            buildPattern(integerDigits+2, decimalDigits);
        }
        // Only the text already in the field is matched; source only chooses the pattern.
        Matcher matcher = digitPattern.matcher(dest);
        // Returning "" drops the inserted text; null keeps it.
        if (!matcher.matches())
            return "";
        return null;
    }
}
