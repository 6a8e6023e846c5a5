/*
 * Passes a single integer position back to whoever implements it.
 */
package common;

public interface ItemCallback {
    void callback(int position);
}
