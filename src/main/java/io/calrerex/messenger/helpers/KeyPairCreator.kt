/*
 * Creates a new wallet account and registers it with the server. A 12-word mnemonic is generated
 * and a key pair is derived from it. The request carries the account id and a hex signature over
 * the tail of the stored phone number. On success the account is stored and the wallet manager is
 * opened with the mnemonic. On failure the returned status is shown. Both outcomes reach the
 * listener on the UI thread. The mnemonic and key pair live in object-wide fields that each
 * createAccount call overwrites, so getMnemonic reflects only the latest attempt.
 */
package io.calrerex.messenger.helpers

import android.app.Activity
import callbacks.FederationInfo
import encoding.HexEncoder
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.registerUser.RegisterUserData
import io.calrerex.messenger.views.ToastUtils
import json.JsonRequestBody
import hb.AccountCreationListener
import mnemonic.MnemonicGenerator
import app.network.WalletApiClient
import org.calrerex.sdk.KeyPair

object KeyPairCreator {

    /**
     * Holds the key pair of the most recent createAccount call; it stays null until the first
     * call.
     */
    private var keyPair: KeyPair? = null
    private var mnemonic = ""
    private var memory = SharedPreferencesHandler(null)

    private fun generateMnemonic(): String {
        return String(MnemonicGenerator.generate12WordMnemonic())
    }

    private fun register(
        keyPair: KeyPair?,
        activity: Activity,
        requestCode: Int,
        listener: AccountCreationListener
    ) {
        // When the key pair is null, no request is sent and the listener is never called.
        keyPair?.let {
            // The shared field is copied now, so a later createAccount that replaces the field
            // does not change what this registration's success path passes on.
            val accountMnemonic = mnemonic
            val requestBody = JsonRequestBody().apply {
                put("public", it.accountId)
                val phoneNumber = memory.loadPhoneNumber()
                // The stored phone number needs at least ten characters. For example, a
                // 13-character number gives start 3 and end 13, which keeps its last ten.
                val starPosition = phoneNumber.length - 10
                val endPosition = phoneNumber.length
                // the request is signed with the last ten characters of the stored phone number
                val data =
                    phoneNumber.substring(starPosition, endPosition)
                        .toByteArray(Charsets.UTF_8)

                // The signature bytes are sent as a hex string, next to the plain account id under
                // "public".
                put("signature", HexEncoder.encode(it.sign(data)))
            }
            DebugLog.log(it.accountId)
            WalletApiClient.getInstance(activity)
                .registerAccount(requestBody, it.accountId,
                    object : FederationInfo {
                        override fun onResult(
                            data: RegisterUserData?,
                            done: Boolean,
                            status: String?
                        ) {
                            // Both branches switch to the UI thread because the callback may
                            // arrive on another thread, and they touch views, toasts and
                            // activities.
                            if (done) {
                                activity.runOnUiThread {
                                    val accountId = it.accountId
                                    // Falls back to an empty federation address when the response
                                    // has no data or no kyc section.
                                    val federationAddress = data?.kyc?.calrerexAddress ?: ""
                                    WalletApplication.accountStore().storeAccount(
                                        accountId,
                                        federationAddress
                                    )
                                    // The mnemonic is captured when the request is sent, so it
                                    // matches the key pair of this registration.
                                    activity.startActivityForResult(
                                        WalletManagerActivity.newIntent(
                                            activity, accountMnemonic, null, true
                                        ),
                                        requestCode
                                    )
                                    // The listener is told of success only after the account is
                                    // stored and the manager activity is launched.
                                    listener.isCreateAccount(true)
                                }
                            } else {
                                activity.runOnUiThread {
                                    ToastUtils.show(activity, status)
                                    listener.isCreateAccount(false)
                                }
                            }
                        }
                    })
        }
    }

    fun createAccount(activity: Activity, requestCode: Int, listener: AccountCreationListener) {
        // The mnemonic must be set before register runs, because register reads the field when it
        // builds the request.
        mnemonic = generateMnemonic()
        keyPair =
            MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), null, 0)
        register(keyPair, activity, requestCode, listener)
    }

    /**
     * Returns an empty string before any createAccount call.
     */
    fun getMnemonic(): String {
        return mnemonic
    }

}
