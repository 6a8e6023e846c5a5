/*
 * Callback with no arguments, for signalling that some work has completed.
 */
package listeners;

public interface CompletionCallback {
    void onComplete();
}
