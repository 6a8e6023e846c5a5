/*
 * Single-method callback that reports only a success flag.
 */
package rb;

public interface ContactInfo {
    void onResult(boolean success);
}
