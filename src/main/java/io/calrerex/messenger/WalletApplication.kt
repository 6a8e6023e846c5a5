package io.calrerex.messenger

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.orhanobut.hawk.Hawk
import io.calrerex.messenger.helpers.WalletLifecycleListener
import io.calrerex.messenger.models.SharedPreferencesHandler
import storage.AccountStore

/**
 * The application: starts the settings store and hands out the app's shared parts (account store, wallet,
 * session, version) through its companion, which Java reads as WalletApplication.Companion.
 */
class WalletApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        context = applicationContext
        Hawk.init(this).build()
        if (com.google.firebase.FirebaseApp.getApps(this).isEmpty()) com.google.firebase.FirebaseApp.initializeApp(this, com.google.firebase.FirebaseOptions.Builder().setApplicationId("1:000000000000:android:0000000000000000").setProjectId("calrerex-local").setApiKey("AIzaLocalPlaceholderKeyNotARealKey00000").build())
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        store = AccountStore(SharedPreferencesHandler(this))
        wallet = Wallet(store)
        session = UserSession()
        // A cold start asks for the PIN on the first screen that checks it.
        pinCheckPending = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(WalletLifecycleListener(this))
    }

    /**
     * Removes an account from the store (the accounts screen's delete).
     */
    fun removeAccount(account: String) {
        store.removeAccount(account)
    }

    companion object {
        private lateinit var app: WalletApplication
        private lateinit var store: AccountStore
        private lateinit var session: UserSession

        lateinit var context: Context

        lateinit var appVersion: String

        lateinit var wallet: Wallet

        /**
         * Set when the app starts or comes back to the foreground; BaseActivity clears it when it checks the PIN.
         */
        var pinCheckPending = true

        private var foreground = false
        private var freezeDetected = false

        @JvmStatic
        fun getInstance(): WalletApplication = app

        @JvmStatic
        fun accountStore(): AccountStore = store

        @JvmStatic
        fun walletStore(): AccountStore = store

        @JvmStatic
        fun getUserSession(): UserSession = session

        /**
         * The network of the settings store (LIVE unless TEST was chosen).
         */
        @JvmStatic
        fun networkId(): String = SharedPreferencesHandler(context).network

        /**
         * The key of the wallet whose phrases were stored last: the current account's public key.
         */
        @JvmStatic
        fun getWalletKey(): String = store.getPublicKey()

        /**
         * Coming back from the background asks for the PIN again.
         */
        @JvmStatic
        fun setForeground(isForeground: Boolean) {
            if (isForeground && !foreground) pinCheckPending = true
            foreground = isForeground
        }

        @JvmStatic
        fun setFreezeDetected(detected: Boolean) {
            freezeDetected = detected
        }
    }
}
