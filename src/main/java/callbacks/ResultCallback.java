package callbacks;

/**
 * Only WalletApiClient names it, as the type of a field that nothing sets or reads.
 */
public interface ResultCallback {
}
