/*
 * Callback that receives the position of a clicked Dapps item.
 */
package listeners;

public interface DappsClickListener {
    void onDappsClicked(int position);
}
