/*
 * Receives the account lookup result for NewWalletFragment and either continues to building a
 * transaction for signing or reports a server error.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.helpers.AssetRegistry

import org.calrerex.sdk.Asset
import org.calrerex.sdk.responses.AccountResponse

import callbacks.AccountCallback

class AccountLoadCallback(private val fragment : NewWalletFragment) : AccountCallback {
    override fun onResult(accountResponse : AccountResponse?, success : Boolean, message : String?, code : Int) {
        if (success) {
            fragment.stopLoading()
            val asset : Asset = fragment.asset!!
            // On success the response, asset and limit must all be non-null, or the !! throws; the
            // fee is looked up in the registry by the fragment's code.
            fragment.createTxAndSendForSign(
                accountResponse!!,true, fragment.limit!!, asset,
                AssetRegistry.getInstance().getFee(fragment.code),""
            )
        } else {
            val context = fragment.context
            // Skips the toast when there is no context, since requireActivity throws without a
            // host.
            if (context != null) {
                fragment.requireActivity()
                    .runOnUiThread(LoadErrorToast(fragment, context))
            }
        }
    }
}
