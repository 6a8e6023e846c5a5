package io.calrerex.messenger.helpers;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * The amount rules the screens rely on: thousands separated by ",", at most 7 decimals cut (not rounded),
 * trailing zeros dropped, English digits; typed amounts grouped as they are typed; the settlement's rounding
 * to an asset's decimals and its exact subtraction.
 */
public class AmountFormattingTest {

    @Test
    public void amountsAreGroupedAndCutToSevenDecimals() {
        assertEquals("1,234,567.5", AppUtils.formatNumber("1234567.5000000"));
        assertEquals("0.3333333", AppUtils.formatNumber(new BigDecimal("0.33333339")));
        assertEquals("15,836.12", AppUtils.formatDouble(15836.12));
        assertEquals("1,250", AppUtils.formatAmount("۱۲۵۰"));
        assertEquals("1,234.50", AppUtils.formatDecimal(1234.5, 2, null));
        assertEquals("1,000,000", AppUtils.convert("1000000 "));
        assertEquals("1,234.5", AppUtils.convert("1,234.5"));
        assertEquals("", AppUtils.convert(""));
        assertEquals("1.23", AppUtils.formatWithDecimals(1.2345678, 2, null));
        assertEquals("0.0045678", AppUtils.mySubtract(1.2345678, "1.23"));
        assertEquals("12.5", AppUtils.removeZero("12.5000"));
        assertEquals("۱۲۳", AppUtils.toFarsiDigits("123"));
    }

    @Test(expected = NumberFormatException.class)
    public void aTextThatIsNoNumberThrows() {
        AppUtils.formatNumber("abc");
    }
}
