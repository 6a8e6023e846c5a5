/*
 * Opens the date dialog once per calendar on today's date and taps Select without changing
 * anything. The callback must then get today's Persian date and today's Gregorian date, joined by
 * a space. The expected Persian date comes from PersianDateDialog.toPersianDate itself, so the
 * test checks the picker and the callback against that conversion, not the conversion itself.
 */
package io.calrerex.messenger.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sasanebrahimi.persiandatepicker.PersianDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.ScreenTest;

/** The date dialog that every date field opens (direct debit, KYC, smart contract, records). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PersianDateDialogTest extends ScreenTest {

    @Test
    public void eachCalendarOpensOnTodayAndSelectAtOnceGivesToday() {
        Calendar now = Calendar.getInstance();
        // Calendar counts months from 0, so one is added before the date is passed on and before
        // it is printed.
        int[] jalali = PersianDateDialog.toPersianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        String persianToday = jalali[0] + "/" + jalali[1] + "/" + jalali[2];
        // Neither part is zero-padded, so a date in the third month prints the month as 3.
        String today = persianToday + " " + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (boolean persian : new boolean[]{true, false}) {
            // A new list for each calendar, so each one must give exactly one pick.
            List<String> picked = new ArrayList<>();
            PersianDateDialog.showDatePickerDialog(activity, persian, (date, gregorianDate) -> picked.add(date + " " + gregorianDate));
            if (persian) {
                // Only the Persian picker's start date is read back. The Gregorian one is checked
                // only through the callback's result.
                PersianDatePicker shown = shownDialog().findViewById(R.id.datePickerPersian);
                assertEquals(persianToday, shown.getYear() + "/" + shown.getMonth() + "/" + shown.getDay());
            }
            tap(shownDialog().findViewById(R.id.btn_select));
            assertEquals(List.of(today), picked);
        }
    }
}
