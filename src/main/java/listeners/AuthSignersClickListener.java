/*
 * Callback for choosing an auth signer by hash, or the latest one by position.
 */
package listeners;

public interface AuthSignersClickListener {
    void onAuthSignerClicked(String hash);
    void onLatestAuthSignerClicked(Integer position);
}
