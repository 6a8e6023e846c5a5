/*
 * Callback asking to view the file of the form item at a position.
 */
package listeners;

public interface FormActionListener {
    void clickViewFile(int position);
}
