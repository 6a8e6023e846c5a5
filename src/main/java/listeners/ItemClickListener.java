/*
 * Callback that receives the position of a clicked item.
 */
package listeners;

public interface ItemClickListener {
    void onClicked(int position);
}
