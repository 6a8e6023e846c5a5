/*
 * Reports a clicked position together with its hasAccess flag in one call.
 */
package hb;

public interface MyItemClickListener {
    void onClicked(int position, boolean hasAccess);
}
