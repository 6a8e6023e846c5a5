/*
 * Passes back one phone string.
 */
package callbacks;

public interface ContactActionCallback {
    void callback(String phone);
}
