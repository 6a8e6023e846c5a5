package listeners;

public interface OnLaunchWalletListener {
    void onLaunchWallet();
}
