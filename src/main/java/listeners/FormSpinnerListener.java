/*
 * Callback carrying a form item's position and the spinner index chosen.
 */
package listeners;

public interface FormSpinnerListener {
    void clickSpinner(int position, int index);
}
