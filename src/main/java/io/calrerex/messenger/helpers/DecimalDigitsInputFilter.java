package io.calrerex.messenger.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits integer and fraction digits in a text field; both counts must be at least 0, since a
 * negative bound makes an invalid pattern.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private Pattern digitPattern;

    public DecimalDigitsInputFilter( int integerDigits, int decimalDigits) {
        buildPattern(integerDigits, decimalDigits);
    }

    private void buildPattern(int integerCount ,int decimalCount){
        // Bounds equal the limits because the text matched includes the pending characters; e.g.
        // (5, 2) allows "12345.67".
        digitPattern = Pattern.compile("[0-9]{0,"+ integerCount +"}+((\\.[0-9]{0,"+ decimalCount +"})?)|(\\.)?");

    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text the field would hold after the change is matched.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        Matcher matcher = digitPattern.matcher(result);
        // Returning "" drops the inserted text; null keeps it.
        if (!matcher.matches())
            return "";
        return null;
    }
}
