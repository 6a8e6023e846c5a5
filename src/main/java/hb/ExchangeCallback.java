/*
 * Reports a success flag, minimum and maximum sale limits, an irr string and a message.
 */
package hb;

public interface ExchangeCallback {
    void callback(boolean success, Float saleLimitMin, Float saleLimitMax, String irr, String message);
}
