/*
 * A single no-argument signal, called when its caller's work completes.
 */
package hb;

public interface MarketCallback {
    void onComplete();
}
