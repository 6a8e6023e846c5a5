/*
 * Reports a long click with the item's int position.
 */
package callbacks;

public interface LayoutProvider {
    void onLongClicked(int position);
}
