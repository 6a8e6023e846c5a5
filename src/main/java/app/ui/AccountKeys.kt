/*
 * Derives account key pairs from a mnemonic (with optional passphrase) or from a secret seed. It
 * encrypts the mnemonic and passphrase with an RSA key pair that KeyStoreHelper opens by PIN, and
 * stores the ciphertexts in the account store. The shared masterKey is set by saveWallet or
 * importAccount, and storeEncryptedPhrases relies on it already being set. The seed getters
 * reverse the path: they open the key pair with the session PIN, decrypt the stored phrases and
 * derive the keys again. The balance helpers read the balances of the account named by the current
 * account in shared preferences.
 */
package app.ui

import android.content.Context
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler
import java.security.KeyPair
import java.security.Security
import mnemonic.MnemonicException
import mnemonic.MnemonicGenerator
import security.crypto.HybridCipher
import security.crypto.KeyStoreHelper

/**
 * Manages account creation and import,
 * key derivation, storage lookups, and wallet resets.
 */
class AccountKeys {

    // ─── Public key-storage helpers ──────────────────────────────────────────

    companion object {

        /**
         * Reading this before saveWallet or importAccount has set it throws
         * UninitializedPropertyAccessException, which matters for storeEncryptedPhrases.
         */
        lateinit var masterKey: KeyPair

        // ── Balance lookups ───────────────────────────────────────────────────

        fun getSpendableNativeBalance(): String {
            // The !! throws if the session has no minimum balance.
            val reservation = WalletApplication.getUserSession().minimumBalance!!
            val reserve = getSellingLiabilities("native")
            // The native balance minus the reserve amount minus selling liabilities, with no floor
            // at zero. Example: balance "10.5", reserve 2.0 and liabilities "1.5" give "7.0".
            return (getBalance("native").toDouble() - reservation.totalAmountNew - reserve.toDouble()).toString()
        }

        fun getSpendableBalance(assetCode: String): String {
            // The balance minus selling liabilities for the asset. Example: "100" minus "25.5"
            // gives "74.5".
            return (getBalance(assetCode).toDouble() - getSellingLiabilities(assetCode).toDouble()).toString()
        }

        /**
         * Returns the first balance entry whose asset type or asset code equals type, so "native"
         * matches by type and other assets match by code.
         */
        fun getSellingLiabilities(type: String): String {
            val preferences = SharedPreferencesHandler(null)
            val assetsList = WalletApplication.accountStore().getBalances(preferences.currentAccount!!)
            for (i in assetsList) {
                when (true) {
                    (i.assetType == type) -> return i.sellingLiabilities.get()
                    (i.assetCode.isPresent && i.assetCode.get() == type) -> return i.sellingLiabilities.get()
                    else -> continue
                }
            }
            // When no entry matches, zero liabilities are assumed.
            return "0.00"
        }

        /**
         * Uses the same first-match lookup as getSellingLiabilities, but returns the balance.
         */
        fun getBalance(type: String): String {
            val preferences = SharedPreferencesHandler(null)
            val assetsList = WalletApplication.accountStore().getBalances(preferences.currentAccount!!)
            for (i in assetsList) {
                when {
                    (i.assetType == type) -> return i.balance
                    (i.assetCode.isPresent && i.assetCode.get() == type) -> return i.balance
                    else -> continue
                }
            }
            // An asset the account does not hold counts as a zero balance.
            return "0.00"
        }

        // ── Account persistence ───────────────────────────────────────────────

        private fun registerAccount(accountId: String) {
            // Only an id not yet in the list is appended and made current. Registering a known id
            // changes neither the list nor the current account.
            val preferences = SharedPreferencesHandler(null)
            val accountList = preferences.accountList
            var isNew = false
            if (!accountList.contains(accountId)) isNew = true
            if (isNew) {
                preferences.currentAccount = accountId
                accountList.add(accountId)
                preferences.setAccountList(accountList)
            }
        }

        fun isAccountStored(publicKey: String): Boolean {
            val preferences = SharedPreferencesHandler(null)
            // Checks the preferences account list only, not the account store.
            return preferences.accountList.contains(publicKey)
        }

        // ── Encrypted wallet storage ──────────────────────────────────────────

        fun saveWallet(
            context: Context,
            mnemonic: String,
            passphrase: String?,
            pin: String,
            keyStore: String,
        ): Boolean {
            // A missing key pair makes the !! throw, and the catch then generates a new pair under
            // this PIN. The method returns false only if the new pair still cannot be read back.
            try {
                val keyPair = loadKeyPair(context, pin)!!
                if (keyPair.getPublic() == null) {
                    val keyStore2 = KeyStoreHelper(context)
                    keyStore2.generateKeyPair(pin)
                    val existingKeys = keyStore2.getKeyPair(pin)
                    existingKeys ?: return false
                    masterKey = existingKeys
                } else {
                    masterKey = keyPair
                }
            } catch (e: Exception) {
                val keyStore2 = KeyStoreHelper(context)
                keyStore2.generateKeyPair(pin)
                val existingKeys = keyStore2.getKeyPair(pin)
                existingKeys ?: return false
                masterKey = existingKeys
            }
            val hybridCipher = HybridCipher("RSA/ECB/PKCS1Padding")
            var encrypted: String? = null
            // The passphrase is encrypted and stored under the account id before the mnemonic. A
            // null or empty passphrase writes nothing, so any passphrase already stored for that
            // id stays.
            if (!passphrase.isNullOrEmpty()) {
                encrypted = hybridCipher.encrypt(passphrase, masterKey.getPublic())
                WalletApplication.accountStore().setAccountEncryptedPassphrase(keyStore, encrypted)
                encrypted = hybridCipher.encrypt(mnemonic, masterKey.getPublic())
            } else {
                encrypted = hybridCipher.encrypt(mnemonic, masterKey.getPublic())
            }
            // The mnemonic ciphertext is stored under the id passed as keyStore.
            WalletApplication.accountStore().setAccountEncryptedPhrase(keyStore, encrypted)
            return true
        }

        fun storeEncryptedPhrases(
            context: Context,
            mnemonic: String,
            passphrase: String?,
            pin: String,
        ): Boolean {
            // Same encryption as saveWallet, but it writes to the store's slots that take no
            // account id, which getTestSecretSeed reads. masterKey must already be set.
            val hybridCipher = HybridCipher("RSA/ECB/PKCS1Padding")
            var encrypted: String? = null
            if (!passphrase.isNullOrEmpty()) {
                encrypted = hybridCipher.encrypt(passphrase, masterKey.getPublic())
                WalletApplication.accountStore().setEncryptedPassphrase(encrypted)
                encrypted = hybridCipher.encrypt(mnemonic, masterKey.getPublic())
            } else {
                encrypted = hybridCipher.encrypt(mnemonic, masterKey.getPublic())
            }
            WalletApplication.accountStore().setEncryptedPhrase(encrypted)
            return true
        }

        // ── Account operations ────────────────────────────────────────────────

        fun createAccount(
            context: Context,
            mnemonic: String,
            passphrase: String?,
            pin: String,
            isMnemonic: Boolean,
        ) {
            // With isMnemonic false, the mnemonic argument is parsed as a secret seed. The
            // resulting account id is then used as store key, id and name.
            val accountKeyPair = toStellarKeyPair(mnemonic, passphrase, isMnemonic)
            saveWallet(context, mnemonic, passphrase, pin, accountKeyPair.accountId)
            WalletApplication.accountStore().addAccountId(accountKeyPair.accountId, accountKeyPair.accountId)
            // Named as the account list keeps it, as SplashActivity's migration names its account.
            WalletApplication.accountStore().setAccountName(accountKeyPair.accountId, accountKeyPair.accountId)
            // The PIN is kept in the session so that the seed getters can later reopen the key
            // pair.
            WalletApplication.getUserSession().pin = pin
            registerAccount(accountKeyPair.accountId)
        }

        fun importAccount(
            context: Context,
            mnemonic: String,
            passphrase: String?,
            pin: String,
        ) {
            // An already set masterKey is reused without checking this PIN. Otherwise an existing
            // pair is read, or one is generated, and the method stores nothing if neither works.
            if (!this::masterKey.isInitialized) {
                val keyStore2 = KeyStoreHelper(context)
                masterKey = keyStore2.getKeyPair(pin) ?: run {
                    keyStore2.generateKeyPair(pin)
                    keyStore2.getKeyPair(pin)
                } ?: return
            }
            storeEncryptedPhrases(context, mnemonic, passphrase, pin)
            // The input is always derived as a mnemonic here, unlike createAccount.
            val accountKeyPair = createStellarKeyPairUnchecked(mnemonic, passphrase)
            WalletApplication.accountStore().setAccountId(accountKeyPair.accountId)
            WalletApplication.getUserSession().pin = pin
        }

        // ── Key derivation ────────────────────────────────────────────────────

        fun getDecryptedSeed(context: Context): CharArray {
            // Reads the ciphertexts stored under the id from AppUtils.ca(). The !! throws when no
            // phrase is stored there.
            val keystore        = WalletApplication.accountStore()
            val phrase          = keystore.getAccountEncryptedPhrase(AppUtils.ca())!!
            val passphrase      = keystore.getAccountEncryptedPassphrase(AppUtils.ca())
            // This needs a session PIN set by createAccount or importAccount, otherwise it throws.
            val pin             = WalletApplication.getUserSession().pin!!
            val keyPair         = loadKeyPair(context, pin)!!
            val mnemonic        = decryptPhrase(phrase, keyPair)
            val decryptedPass   = passphrase?.let { decryptPhrase(it, keyPair) }
            // deriveStellarKeyPair tells a mnemonic from a seed by word count.
            return deriveStellarKeyPair(mnemonic, decryptedPass).secretSeed
        }

        fun getTestSecretSeed(context: Context): CharArray {
            val keystore      = WalletApplication.accountStore()
            // Reads the account-less slots written by storeEncryptedPhrases.
            val phrase        = keystore.getEncryptedPhrase()!!
            val passphrase    = keystore.getEncryptedPassphrase()
            val pin           = WalletApplication.getUserSession().pin!!
            val keyPair       = loadKeyPair(context, pin)!!
            val mnemonic      = decryptPhrase(phrase, keyPair)
            val decryptedPass = passphrase?.let { decryptPhrase(it, keyPair) }
            // A failed derivation is retried once
            return try {
                createStellarKeyPairUnchecked(mnemonic, decryptedPass).secretSeed
            } catch (e: Exception) {
                // A second failure is not caught and reaches the caller.
                createStellarKeyPairUnchecked(mnemonic, decryptedPass).secretSeed
            }
        }

        /**
         * Same steps as getDecryptedSeed. MessageSigner signs with the seed this returns.
         */
        fun getSecretSeed2(context: Context): CharArray {
            val keystore      = WalletApplication.accountStore()
            val phrase        = keystore.getAccountEncryptedPhrase(AppUtils.ca())!!
            val passphrase    = keystore.getAccountEncryptedPassphrase(AppUtils.ca())
            // The key pair is opened with the PIN of the current session
            val pin           = WalletApplication.getUserSession().pin!!
            val keyPair       = loadKeyPair(context, pin)!!
            val mnemonic      = decryptPhrase(phrase, keyPair)
            val decryptedPass = passphrase?.let { decryptPhrase(it, keyPair) }
            return deriveStellarKeyPair(mnemonic, decryptedPass).secretSeed
        }

        fun loadKeyPair(context: Context, pin: String): KeyPair? {
            val keyStore = KeyStoreHelper(context)
            // Returns null when no pair can be opened with this PIN.
            return keyStore.getKeyPair(pin)
        }

        fun decryptPhrase(encryptedPhrase: String, masterKey: KeyPair): String {
            // The transformation must match the one used for encryption in saveWallet and
            // storeEncryptedPhrases.
            val hybridCipher = HybridCipher("RSA/ECB/PKCS1Padding")
            // Uses the private half of the pair passed in, which shadows the companion masterKey.
            return hybridCipher.decrypt(encryptedPhrase, masterKey.getPrivate())
        }

        // ── Stellar keypair factories ─────────────────────────────────────────

        fun toStellarKeyPair(mnemonic: String, passphrase: String?, isMnemonic: Boolean): org.calrerex.sdk.KeyPair {
            if (isMnemonic) {
                // Replace the registered "BC" provider with the bundled one before deriving keys
                Security.removeProvider("BC")
                Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())
                // Derives at index 0, the same index the other derivation methods use.
                return MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), passphrase?.toCharArray(), 0)
            }
            return org.calrerex.sdk.KeyPair.fromSecretSeed(mnemonic)
        }

        /**
         * The provider swap is process-wide and repeated on every call.
         */
        fun deriveStellarKeyPair(mnemonic: String, passphrase: String?): org.calrerex.sdk.KeyPair {
            Security.removeProvider("BC")
            Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())
            val parts = mnemonic.split(" ")
            // Splits on single spaces. Example: a 12-word phrase gives 12 parts and is derived as
            // a mnemonic, while a seed with no spaces gives 1 part and is parsed as a seed.
            return if (parts.size > 3) {
                MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), passphrase?.toCharArray(), 0)
            } else {
                org.calrerex.sdk.KeyPair.fromSecretSeed(mnemonic)
            }
        }

        /**
         * Declares MnemonicException for Java callers; its body is the same as
         * createStellarKeyPairUnchecked.
         */
        @Throws(MnemonicException::class)
        fun createStellarKeyPair(mnemonic: String, passphrase: String?): org.calrerex.sdk.KeyPair {
            Security.removeProvider("BC")
            Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())
            return MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), passphrase?.toCharArray(), 0)
        }

        fun createStellarKeyPairUnchecked(mnemonic: String, passphrase: String?): org.calrerex.sdk.KeyPair {
            Security.removeProvider("BC")
            Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())
            return MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), passphrase?.toCharArray(), 0)
        }

        // ── Wallet reset ──────────────────────────────────────────────────────

        fun resetWallet(context: Context, from: String): Boolean {
            // Deletes every keystore entry, not just this account's. The preferences account list
            // keeps its ids, so isAccountStored still returns true for them.
            KeyStoreHelper(context).deleteAllEntries()
            SharedPreferencesHandler(null).currentAccount = ""
            // The result is whatever clearAll reports.
            return WalletApplication.accountStore().clearAll()
        }
    }
}
