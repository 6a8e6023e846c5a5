/*
 * Callback with one method, taking no arguments, that launches the wallet.
 */
package listeners;

public interface LaunchWalletListener {
    void onLaunchWallet();
}
