/*
 * Callback reporting a clicked position together with whether it has access.
 */
package listeners;

public interface ChanelAccessListener {
    void onClicked(int position, boolean hasAccess);
}
