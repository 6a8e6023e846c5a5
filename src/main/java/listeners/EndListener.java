/*
 * Callback with no arguments, signalled when a list reaches its end.
 */
package listeners;

public interface EndListener {
    void endList();
}
