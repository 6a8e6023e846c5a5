/*
 * Callback with two methods: one for the NFT tab and one for tokens.
 */
package listeners;

public interface TabListener {
    void onNftClicked();
    void onTokensClicked();
}
