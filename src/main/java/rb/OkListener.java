/*
 * Listener with a single method, onOk, that takes no arguments and returns nothing.
 */
package rb;

public interface OkListener {
    void onOk();
}
