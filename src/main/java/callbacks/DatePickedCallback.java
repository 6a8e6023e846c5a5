/*
 * Passes a picked date as two strings, date and gregorianDate.
 */
package callbacks;

public interface DatePickedCallback {
    void onDatePicked(String date, String gregorianDate);
}
