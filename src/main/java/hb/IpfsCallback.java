/*
 * Returns a data string together with a success flag and a message text.
 */
package hb;

public interface IpfsCallback {
    void callback(boolean success, String data, String message);
}
