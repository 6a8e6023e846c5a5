/*
 * Callback carrying a form item's position, its new text and its tag.
 */
package listeners;

public interface FormChangeListener {
    void changedText(int position, String text, String tag);
}
