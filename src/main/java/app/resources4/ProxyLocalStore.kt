/*
 * Adapts an AccountStore to the LocalKeyStore interface by passing each member to the same-named
 * AccountStore method with the same arguments. It keeps no state of its own, so every read and
 * write lands in the wrapped store. Results for unknown keys, null arguments and failures are
 * whatever that store produces. The only added logic is the empty-string fallback in
 * getValueOrEmpty.
 */
package app.resources4

import interfaces.AccountStore
import interfaces.LocalKeyStore
import org.stellar.sdk.responses.AccountResponse

// Forwards every call to the wrapped local store.
class ProxyLocalStore(private val localStore: AccountStore) : LocalKeyStore {

    override fun hasKey(keyString: String): Boolean {
        return localStore.hasKey(keyString)
    }

    override fun isLocked(keyString: String): Boolean {
        return localStore.isLocked(keyString)
    }

    override fun isEmpty(): Boolean {
        return localStore.isEmpty()
    }

    override fun setPassphrase(keyString: String, encryptedPassphrase: String) {
        // Returning the delegate's Unit result satisfies the Unit return type. The same pattern is
        // used by every setter below.
        return localStore.setPassphrase(keyString, encryptedPassphrase)
    }

    override fun getDefaultKey(): String {
        return localStore.getDefaultKey()
    }

    override fun getActiveKey(): String {
        return localStore.getActiveKey()
    }

    override fun isActive(keyString: String): Boolean {
        return localStore.isActive(keyString)
    }

    override fun setEnabled(keyString: String, enabled: Boolean) {
        return localStore.setEnabled(keyString, enabled)
    }

    override fun setVisible(keyString: String, visible: Boolean) {
        return localStore.setVisible(keyString, visible)
    }

    override fun getValue(keyString: String): String {
        return localStore.getValue(keyString)
    }

    override fun setAllowed(keyString: String, allowed: Boolean) {
        return localStore.setAllowed(keyString, allowed)
    }

    override fun setAccountId(keyString: String, accountId: String) {
        return localStore.setAccountId(keyString, accountId)
    }

    override fun setCalrerexId(keyString: String, calrerexId: String) {
        return localStore.setCalrerexId(keyString, calrerexId)
    }

    override fun setNationalId(keyString: String, nationalId: String) {
        return localStore.setNationalId(keyString, nationalId)
    }

    override fun setVersion(keyString: String, version: String) {
        return localStore.setVersion(keyString, version)
    }

    /**
     * Takes no key, unlike the keyed setPassphrase above, so it reads whichever passphrase the
     * wrapped store keeps at store level.
     */
    override fun getPassphrase(): String {
        return localStore.getPassphrase()
    }

    override fun storePassphrase(encryptedPassphrase: String) {
        return localStore.storePassphrase(encryptedPassphrase)
    }

    override fun setBackedUp(keyString: String, backedUp: Boolean) {
        return localStore.setBackedUp(keyString, backedUp)
    }

    override fun getValueOrEmpty(keyString: String): String {
        // A null from the wrapped store becomes "", so callers of this interface never see null
        // here.
        return localStore.getValueOrEmpty(keyString) ?: ""
    }

    override fun getEncrypted(keyString: String): String {
        return localStore.getEncrypted(keyString)
    }

    override fun getAccountId(): String {
        return localStore.getAccountId()
    }

    override fun isRegistered(keyString: String): Boolean {
        return localStore.isRegistered(keyString)
    }

    override fun isSigned(keyString: String): Boolean {
        return localStore.isSigned(keyString)
    }

    /**
     * The array is returned as the delegate gives it; no copy is made in this class.
     */
    override fun getBalances(keyString: String): Array<AccountResponse.Balance> {
        return localStore.getBalances(keyString)
    }

    /**
     * Keyed by account id rather than by keyString, unlike most members here.
     */
    override fun removeAccount(accountId: String) {
        return localStore.removeAccount(accountId)
    }

    override fun setSynced(keyString: String, synced: Boolean) {
        return localStore.setSynced(keyString, synced)
    }

    override fun isPending(keyString: String): Boolean {
        return localStore.isPending(keyString)
    }

    override fun hasPassphrase(): Boolean {
        return localStore.hasPassphrase()
    }

    override fun getLastKey(): String {
        return localStore.getLastKey()
    }

    /**
     * A null passphrase is forwarded unchanged; this class does not check for null.
     */
    override fun setEncryptedPassphrase(keyString: String, encryptedPassphrase: String?) {
        return localStore.setEncryptedPassphrase(keyString, encryptedPassphrase)
    }

    override fun setPassphraseHash(keyString: String, passphraseHash: String?) {
        return localStore.setPassphraseHash(keyString, passphraseHash)
    }

    /**
     * Takes no key, so the network setting lives at store level, not per key.
     */
    override fun setNetwork(network: String?) {
        return localStore.setNetwork(network)
    }

    override fun isExpired(keyString: String): Boolean {
        return localStore.isExpired(keyString)
    }

    override fun isReady(): Boolean {
        return localStore.isReady()
    }

    override fun getServerUrl(): String {
        return localStore.getServerUrl()
    }

    override fun getRawValue(keyString: String): String {
        return localStore.getRawValue(keyString)
    }

    /**
     * Null balances are passed straight through to the wrapped store.
     */
    override fun setBalances(keyString: String, balances: Array<AccountResponse.Balance>?) {
        return localStore.setBalances(keyString, balances)
    }

    override fun isOpen(): Boolean {
        return localStore.isOpen()
    }

    /**
     * Takes no key, unlike getBalances, and returns the wrapped store's array without copying.
     */
    override fun getAllBalances(): Array<AccountResponse.Balance> {
        return localStore.getAllBalances()
    }

    override fun getDeviceId(): String {
        return localStore.getDeviceId()
    }

    /**
     * Forwarded with the same keyString; no caching happens here.
     */
    override fun getToken(keyString: String): String {
        return localStore.getToken(keyString)
    }
}
