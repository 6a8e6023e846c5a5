/*
 * Callback receiving a chosen date as both gregorian and persian strings.
 */
package listeners;

public interface DatePickerCallback {
    void onDateSelected(String gregorian, String persian);
}
