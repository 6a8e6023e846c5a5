package app.ui;

import java.util.Calendar;

/**
 * The date a date picker opens on.
 */
public class DateStore {

    /**
     * Today as "year/month/day", month 0-based as DatePicker.updateDate takes it.
     */
    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
