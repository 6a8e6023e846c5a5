/*
 * Reports the new enabled state of search as a boolean.
 */
package callbacks;

public interface SearchActionListener {
    void onSearchStateChanged(boolean enabled);
}
