/*
 * Shows a date dialog offering either a Persian (Jalali) picker or the standard Gregorian picker,
 * depending on a language flag. On selection it converts the chosen date to the other calendar
 * with the two static converters. The callback always receives the Jalali date first and the
 * Gregorian date second, each as year/month/day joined by slashes. The converters work purely on
 * day counts and use no Android state, so they can be called on their own.
 */
package io.calrerex.messenger.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.sasanebrahimi.persiandatepicker.PersianDatePicker;

import io.calrerex.messenger.R;
import io.calrerex.messenger.interfaces.CallbackDate;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyDatePicker {


    public Activity activity;

    public MyDatePicker(Activity activity, boolean isLanguageFa) {
        this.activity = activity;
    }


    public static void showDialog(Context con, final boolean isLanguageFa, CallbackDate callback) {
        Dialog dialog;
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        View deleteWarningView = inflater.inflate(R.layout.dialog_date_picker, null);
        builder.setView(deleteWarningView);
        builder.create();
        dialog = builder.show();
        // The back key does not close the dialog, so only the two buttons below dismiss it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(con.getResources().getDrawable(android.R.color.transparent));

        PersianDatePicker datePickerPersian = (PersianDatePicker) deleteWarningView.findViewById(R.id.datePickerPersian);
        DatePicker datePicker = (DatePicker) deleteWarningView.findViewById(R.id.datePicker);


        if (isLanguageFa) {
            datePicker.setVisibility(View.GONE);
            datePickerPersian.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.VISIBLE);
            datePickerPersian.setVisibility(View.GONE);

        }

        Button btnSelect = deleteWarningView.findViewById(R.id.btn_select);

        Button btnCancle = deleteWarningView.findViewById(R.id.btn_cancel);

        // An effectively final copy, so that both click listeners can capture the dialog.
        Dialog finalDialog = dialog;

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLanguageFa) {

                    int[] geregorianDate = jalali_to_gregorian(datePickerPersian.getYear(),
                            datePickerPersian.getMonth(), datePickerPersian.getDay());

                    // The picker values go out as they stand, for example 1399/1/1, with the
                    // converted Gregorian date 2020/3/20 second.
                    callback.callbak(datePickerPersian.getYear() + "/" + datePickerPersian.getMonth() + "/" + datePickerPersian.getDay(),
                            geregorianDate[0] + "/" + geregorianDate[1] + "/" + geregorianDate[2]);

                } else {

                    // DatePicker months run 0-11, while the converters and the output string use
                    // 1-12.
                    int month = datePicker.getMonth() + 1;

                    int[] jalali = gregorian_to_jalali(datePicker.getYear(), month, datePicker.getDayOfMonth());
                    callback.callbak(jalali[0] + "/" + jalali[1] + "/" + jalali[2],
                            datePicker.getYear() + "/" + month + "/" + datePicker.getDayOfMonth());
                }
                finalDialog.dismiss();
            }
        });


    }


    public static Date getCurrentDate() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        String currentDate = "Current Date : " +
                new SimpleDateFormat("yyyy / MM / dd ").
                        format(calendar.getTime());

        // The deprecated getters give the year minus 1900 and a 0-based month, which is the form
        // this java.sql.Date constructor takes, so the result is today's date with a zero time of
        // day.
        return new Date(calendar.getTime().getYear(), calendar.getTime().getMonth(), calendar.getTime().getDate());
    }


    // Converts a Gregorian date (month 1-12) to a Jalali date {year, month, day}.
    public static int[] gregorian_to_jalali(int g_y, int g_m, int g_d) {
        // Days before each month in a common year, indexed by month minus 1; the leap days are
        // counted by the gy2 terms below.
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

        int j_y;
        int gy;
        if (g_y > 1600) {
            j_y = 979;
            gy = g_y - 1600;
        } else {
            j_y = 0;
            gy = g_y - 621;
        }

        // From March on, the current Gregorian year's leap day has already passed, so gy2 counts
        // one year further.
        int gy2 = (g_m > 2) ? (gy + 1) : gy;
        // For 2020-03-20: gy is 420 and gy2 is 421, so days = 153300 + 106 - 5 + 2 - 80 + 20 + 59
        // = 153402.
        int days = (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) - 80 + g_d + g_d_m[g_m - 1];
        // 12053 = 33*365 + 8 days, one 33-year Jalali cycle; 153402 holds 12 of them, which leaves
        // 8766 days and sets j_y to 1375.
        j_y += 33 * (days / 12053);
        days %= 12053;
        // 1461 days make four years; 8766 is exactly six of them, so j_y becomes 1399 and days
        // becomes 0.
        j_y += 4 * (days / 1461);
        days %= 1461;

        // The first year of each four-year block spans offsets 0 to 365; a later offset drops that
        // extra day before being split into 365-day years.
        if (days > 365) {
            j_y += (days - 1) / 365;
            days = (days - 1) % 365;
        }

        // The first six months have 31 days, 186 in all, and the rest have 30; offset 0 gives
        // month 1, day 1, so 2020-03-20 returns {1399, 1, 1}.
        int j_m = (days < 186) ? 1 + days / 31 : 7 + (days - 186) / 30;
        int j_d = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));

        return new int[]{j_y, j_m, j_d};
    }


    // Converts a Jalali date to a Gregorian date {year, month (1-12), day}.
    public static int[] jalali_to_gregorian(int j_y, int j_m, int j_d) {
        int g_y;
        if (j_y > 979) {
            g_y = 1600;
            j_y -= 979;
        } else {
            g_y = 621;
        }
        // Months before 7 add 31 days each, and later months add 186 plus 30 for each month past
        // 7. For 1399/1/1 the year is 420 after the shift, and days = 153300 + 96 + 6 + 78 + 1 + 0
        // = 153481.
        int days = 365 * j_y + (j_y / 33) * 8 + (((j_y % 33) + 3) / 4) + 78 + j_d + ((j_m < 7) ? ((j_m - 1) * 31) : ((j_m - 7) * 30) + 186);
        // 146097 days make 400 Gregorian years; 153481 holds one such block, so g_y becomes 2000
        // and days becomes 7384.
        g_y += 400 * (days / 146097);
        days %= 146097;
        // Offsets past the first 36525 days fall in later 36524-day centuries, whose first year
        // has no leap day; the decrement and the increment at 365 keep the four-year arithmetic
        // aligned with that.
        if (days > 36524) {
            g_y += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        // 7384 holds five four-year blocks, which bring g_y to 2020 and leave 79 days.
        g_y += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            g_y += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // g_d is now the 1-based day of the year: 80 in the example.
        int g_d = 1 + days;
        // gd[0] is 0, so the first loop pass changes nothing and g_m ends 1-based; February gets
        // 29 days in Gregorian leap years.
        int[] gd = {0, 31, ((g_y % 4 == 0 && g_y % 100 != 0) || (g_y % 400 == 0)) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int g_m;
        // Subtracts month lengths while the day exceeds them: 80 becomes 49 after January and 20
        // after February, stopping at g_m 3, so 1399/1/1 maps to 2020/3/20.
        for (g_m = 0; g_m < 13 && g_d > gd[g_m]; g_m++) g_d -= gd[g_m];
        return new int[]{g_y, g_m, g_d};
    }

}
