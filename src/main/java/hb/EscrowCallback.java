/*
 * Returns a public key string with a success flag and a message.
 */
package hb;

public interface EscrowCallback {
    void callback(boolean success, String publicKey, String message);
}
