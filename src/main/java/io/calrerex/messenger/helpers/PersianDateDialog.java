/*
 * Converts dates between the Gregorian and Persian calendars with integer arithmetic, and shows a
 * dialog that lets the user pick a date in either calendar. The dialog seeds its pickers from
 * DateStore. On selection it converts the picked date to the other calendar and passes both dates,
 * as year/month/day strings, to a DatePickedCallback.
 */
package io.calrerex.messenger.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.sasanebrahimi.persiandatepicker.PersianDatePicker;

import callbacks.DatePickedCallback;
import app.ui.DateStore;
import io.calrerex.messenger.R;

public class PersianDateDialog {

    // Converts a Gregorian date to the Persian (Jalali) calendar.
    public static int[] toPersianDate(int iY, int iM, int iD) {

        int gy;
        int jy;

        int gy2, days;
        // Cumulative days before each month in a non-leap year: index 2 (March) holds 31 + 28 =
        // 59. iM must be 1 to 12, or the lookup throws.
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

        // Trace for 2021/3/21: jy = 979, gy = 421, gy2 = 422 and days = 153768; twelve 12053-day
        // blocks add 396, six 1461-day blocks add 24, and the final step adds 1, giving year 1400
        // with days = 0, so the result is 1400/1/1.
        if (iY > 1600) {
            jy = 979;
            gy = iY - 1600;
        } else {
            gy = iY - 621;
            jy = 0;
        }
        gy2 = (iM > 2) ? gy + 1 : gy;
        days = (365 * gy) + (((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)) - 80 + iD + g_d_m[iM - 1];
        jy += 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;

        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }

        int pd = 0, pm = 0, py = jy;
        // Months 1 to 6 take 31 days each (6 × 31 = 186) and later months 30, so days is the
        // 0-based day of the Persian year.
        if (days < 186) {
            pm = 1 + days / 31;
            pd = 1 + (days % 31);
        } else {
            pm = 7 + (days - 186) / 30;
            pd = 1 + ((days - 186) % 30);
        }

        return new int[]{py, pm, pd};
    }

    // Converts a Persian (Jalali) date to the Gregorian calendar.
    public static int[] toGregorianDate(int gy, int pm, int pd) {
        // The first argument is the Persian year despite its name; it is rewritten below into the
        // Gregorian year.
        int gy2;
        int days;

        if (gy > 979) {
            gy2 = 1600;
            gy -= 979;
        } else {
            gy2 = 621;
        }

        // Trace for 1400/1/1: gy becomes 421 and days = 153847; one 146097-day block gives 2000
        // and leaves 7750, five 1461-day blocks give 2020 and leave 445, and the last step gives
        // 2021 with days = 79, so gd = 80.
        days = (365 * gy) + ((gy / 33) * 8) + (((gy % 33) + 3) / 4) + 78 + pd + ((pm < 7) ? (pm - 1) * 31 : ((pm - 7) * 30) + 186);
        gy = gy2 + (400 * (days / 146097));
        days %= 146097;

        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }

        int gd = days + 1;

        // The leap test uses the computed Gregorian year. Index 0 holds 0, so when the loop stops,
        // i is the 1-based month: 80 minus 31 and 28 leaves 21 at i = 3, giving 2021/3/21.
        int[] sal_a = {0, 31, ((gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0)) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int i = 0;
        for (i = 0; i < 13; i++) {
            int v = sal_a[i];
            if (gd <= v)
                break;

            gd -= v;
        }

        return new int[]{gy, i, gd};
    }

    public static void showDatePickerDialog(Context context,boolean isPersian, DatePickedCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_date_picker, null);
        builder.setView(view);
        builder.create();
        Dialog dialog = builder.show();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        PersianDatePicker persianDatePicker = view.findViewById(R.id.datePickerPersian);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        if (isPersian) {
            datePicker.setVisibility(View.GONE);
            persianDatePicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.VISIBLE);
            persianDatePicker.setVisibility(View.GONE);
        }
        // The stored date must hold at least three '/'-separated integers; otherwise the array
        // index or parseInt throws out of this method. Both pickers receive the same three
        // numbers.
        String date = DateStore.getDate();
        String[] arr;
        arr = date.split("/");
        persianDatePicker.setDisplayDate(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        datePicker.updateDate(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        Button button = view.findViewById(R.id.btn_select);
        Button btncancel = view.findViewById(R.id.btn_cancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback always gets the Persian date first and the Gregorian date second,
                // without zero padding, whichever picker was shown.
                if (isPersian) {
                    int[] arr = PersianDateDialog.toGregorianDate(persianDatePicker.getYear(), persianDatePicker.getMonth(), persianDatePicker.getDay());
                    callback.onDatePicked(persianDatePicker.getYear() + "/" + persianDatePicker.getMonth() + "/" + persianDatePicker.getDay(), arr[0] + "/" + arr[1] + "/" + arr[2]);
                } else {
                    // DatePicker months are 0-based, so 1 is added before converting and
                    // formatting: picking 21 March 2021 calls back with '1400/1/1' and
                    // '2021/3/21'.
                    int month = datePicker.getMonth() + 1;

                    int[] arr = PersianDateDialog.toPersianDate(datePicker.getYear(), month, datePicker.getDayOfMonth());
                    callback.onDatePicked(arr[0] + "/" + arr[1] + "/" + arr[2], datePicker.getYear() + "/" + month + "/" + datePicker.getDayOfMonth());
                }
                dialog.dismiss();
            }
        });
    }
}
