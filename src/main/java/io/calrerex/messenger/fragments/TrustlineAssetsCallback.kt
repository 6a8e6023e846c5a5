/*
 * Handles the supported-assets request for NewWalletFragment. On failure it logs the error and
 * shows a toast. On a response it shows the wallet progress bar, maps the returned asset list and
 * finds the SKYC issuer. It then builds one transaction on the given account that holds a
 * change-trust operation for SKYC and a set-options operation. The transaction is signed with a
 * seed from AccountKeys and submitted through HorizonClient, and AssetLoadCallback and
 * TransactionResultCallback receive the outcome.
 */
package io.calrerex.messenger.fragments

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import app.ui.AccountKeys
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.Asset
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.AccountResponse
import app.network.HorizonClient
import app.resources4.ViewIds
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrustlineAssetsCallback(private val fragment:NewWalletFragment,private val accountResponse:AccountResponse,private val context: Context) : Callback<AssetsResponse> {
    override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
        fragment.context?.let {
            // Any exception from logging or the toast is caught and dropped, so the failure path
            // ends quietly.
            try {
                DebugLog.log("error assets ; ${t.message}")
                ToastUtils.showToast(
                    it,
                    fragment.getString(R.string.error_supported_assets_message)
                )
            } catch (e: Exception) {

            }
        }
    }

    override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {
        // If the view has no such progress bar, the ?. call skips it.
        val progress = fragment.fragmentView.findViewById<ProgressBar>(ViewIds.walletProgress)
        progress?.visibility = View.VISIBLE
        // Retrofit's body() is null for an unsuccessful status, and the null data is still handed
        // to toAssetMap.
        val assetsResponse = response.body()
        val assetsMap = AppUtils.toAssetMap(assetsResponse?.data)
        val network = HorizonClient.networkOf(fragment.memory)
        val accountResponse = accountResponse
        val asset = assetsMap["SKYC"]
        // If the map has no SKYC entry, the issuer falls back to an empty value and the
        // transaction is still built.
        val accId = asset?.issuer ?: ""
        // Both operations go into a single transaction built on accountResponse, so they are
        // submitted together. The fee and timeout are fixed values here.
        val transaction =
            Transaction.Builder(accountResponse, network)
                .addOperation(
                    ChangeTrustOperation.Builder(
                        ChangeTrustAsset.create(
                            Asset.createNonNativeAsset(
                                "SKYC",
                                accId
                            )
                        ), "92233720368"
                    ).build()
                )
                .addOperation(
                    SetOptionsOperation.Builder()
                        .setInflationDestination("GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI")
                        .setHomeDomain("www.homedomain.example")
                        .build()
                )
                .setBaseFee(50000)
                .setTimeout(10800)
                .build()
        // Signing has to happen before submission. The seed is read with the constructor's
        // context, not the fragment's.
        transaction.sign(KeyPair.fromSecretSeed(AccountKeys.getSecretSeed2(context)))
        // Both callbacks post their work through runOnUiThread: AssetLoadCallback handles
        // completion and TransactionResultCallback handles the result message.
        HorizonClient.newSubmitTransactionTask(
            AssetLoadCallback(fragment), TransactionResultCallback(fragment),
            fragment.memory, transaction
        )
            .execute()
    }

}
