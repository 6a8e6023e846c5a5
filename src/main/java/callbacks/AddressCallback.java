/*
 * Passes back one address string.
 */
package callbacks;

public interface AddressCallback {
    void callback(String address);
}
