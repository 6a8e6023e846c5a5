/*
 * Declares storage operations over wallet accounts. Most members take a keyString naming the entry
 * they read or write, while others, such as getPassphrase, getAccountId and getDeviceId, act on
 * the store as a whole. LocalKeyStore extends it without adding members, so an implementation of
 * either must supply this full set.
 */
package interfaces

import org.stellar.sdk.responses.AccountResponse

// The account store that ProxyLocalStore wraps: per-account keys, flags, balances and encrypted phrases.
interface AccountStore {
    fun hasKey(keyString: String): Boolean
    fun isLocked(keyString: String): Boolean
    fun isEmpty(): Boolean
    fun setPassphrase(keyString: String, encryptedPassphrase: String)
    fun getDefaultKey(): String
    fun getActiveKey(): String
    fun isActive(keyString: String): Boolean
    fun setEnabled(keyString: String, enabled: Boolean)
    fun setVisible(keyString: String, visible: Boolean)
    fun getValue(keyString: String): String
    fun setAllowed(keyString: String, allowed: Boolean)
    fun setAccountId(keyString: String, accountId: String)
    fun setCalrerexId(keyString: String, calrerexId: String)
    fun setNationalId(keyString: String, nationalId: String)
    fun setVersion(keyString: String, version: String)
    fun getPassphrase(): String
    fun storePassphrase(encryptedPassphrase: String)
    fun setBackedUp(keyString: String, backedUp: Boolean)
    fun getValueOrEmpty(keyString: String): String
    fun getEncrypted(keyString: String): String
    /**
     * UserSession.getAccountId returns this value unchanged as the current account's id.
     */
    fun getAccountId(): String
    fun isRegistered(keyString: String): Boolean
    fun isSigned(keyString: String): Boolean
    fun getBalances(keyString: String): Array<AccountResponse.Balance>
    fun removeAccount(accountId: String)
    fun setSynced(keyString: String, synced: Boolean)
    fun isPending(keyString: String): Boolean
    fun hasPassphrase(): Boolean
    fun getLastKey(): String
    /**
     * Unlike setPassphrase, this and setPassphraseHash accept null, so implementations must handle
     * a missing value.
     */
    fun setEncryptedPassphrase(keyString: String, encryptedPassphrase: String?)
    fun setPassphraseHash(keyString: String, passphraseHash: String?)
    fun setNetwork(network: String?)
    fun isExpired(keyString: String): Boolean
    fun isReady(): Boolean
    fun getServerUrl(): String
    fun getRawValue(keyString: String): String
    /**
     * Balances may be null here, though getBalances promises a non-null array.
     */
    fun setBalances(keyString: String, balances: Array<AccountResponse.Balance>?)
    fun isOpen(): Boolean
    fun getAllBalances(): Array<AccountResponse.Balance>
    fun getDeviceId(): String
    fun getToken(keyString: String): String
}
