/*
 * Callback with one method, taking no arguments, that asks for a dialog to be shown.
 */
package listeners;

public interface DialogManager {
    void showDialog();
}
