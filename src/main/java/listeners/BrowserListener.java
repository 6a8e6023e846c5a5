/*
 * Callback that receives the position clicked in a browser list.
 */
package listeners;

public interface BrowserListener {
    void click(int position);
}
