/*
 * Passes only a success flag and a message.
 */
package callbacks;

public interface InviteCallback {
    void callback(boolean success, String message);
}
