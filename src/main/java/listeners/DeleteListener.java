/*
 * Callback receiving the position whose delete control was clicked.
 */
package listeners;

public interface DeleteListener {
    void onDeleteClicked(int position);
}
