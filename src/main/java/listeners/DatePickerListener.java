/*
 * Callback asking for a date picker for the item at a position.
 */
package listeners;

public interface DatePickerListener {
    void clickDatePicker(int position);
}
