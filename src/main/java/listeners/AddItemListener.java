/*
 * Callback a screen implements to add either a file form or a text form.
 */
package listeners;

public interface AddItemListener {
    void addFileForm();
    void addTextForm();
}
