// Stand-in for the PersianDatePicker view (com.sasanebrahimi.persiandatepicker), which no registry here serves:
// three wheels (year, month by its Persian name, day) that pick a date of the Persian (Jalali, solar hijri)
// calendar. It starts at today's date, and setDisplayDate shows a Gregorian date, each converted to the Jalali
// calendar; each month has its length (Esfand has 30 days in leap years).
package com.sasanebrahimi.persiandatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class PersianDatePicker extends LinearLayout {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1500;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = wheel(context, MIN_YEAR, MAX_YEAR);
        monthPicker = wheel(context, 1, 12);
        monthPicker.setDisplayedValues(MONTHS);
        dayPicker = wheel(context, 1, 31);
        // year | month | day, read right to left
        addView(dayPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(monthPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(yearPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        NumberPicker.OnValueChangeListener fitDays = (picker, oldVal, newVal) -> fitDays();
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);

        Calendar today = Calendar.getInstance();
        setDisplayDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private static NumberPicker wheel(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** Shows the Gregorian date year/month/day (month 0-11, as DatePicker.updateDate takes it) in the Jalali calendar. */
    public void setDisplayDate(int year, int month, int day) {
        int[] jalali = gregorianToJalali(year, month + 1, day);
        yearPicker.setValue(Math.max(MIN_YEAR, Math.min(MAX_YEAR, jalali[0])));
        monthPicker.setValue(jalali[1]);
        fitDays();
        dayPicker.setValue(jalali[2]);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** 1 (Farvardin) to 12 (Esfand). */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    private void fitDays() {
        dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
    }

    static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeap(year) ? 30 : 29;
    }

    /** The 33-year rule: years 1, 5, 9, 13, 17, 22, 26 and 30 of each cycle are leap (right for 1178-1633). */
    static boolean isLeap(int year) {
        int r = Math.floorMod(year, 33);
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    /** Gregorian (month 1-12) to Jalali {year, month, day}, counting days from 1 Farvardin 1400 = 21 March 2021. */
    static int[] gregorianToJalali(int gy, int gm, int gd) {
        long days = daysFromCivil(gy, gm, gd) - daysFromCivil(2021, 3, 21);
        int jy = 1400;
        while (days < 0) {
            jy--;
            days += isLeap(jy) ? 366 : 365;
        }
        while (days >= (isLeap(jy) ? 366 : 365)) {
            days -= isLeap(jy) ? 366 : 365;
            jy++;
        }
        int jm = 1;
        while (days >= monthLength(jy, jm)) {
            days -= monthLength(jy, jm);
            jm++;
        }
        return new int[]{jy, jm, (int) days + 1};
    }

    /** Days since 1970-01-01 of a proleptic Gregorian date. */
    private static long daysFromCivil(int y, int m, int d) {
        y -= m <= 2 ? 1 : 0;
        long era = Math.floorDiv(y, 400);
        long yoe = y - era * 400;
        long doy = (153L * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }
}
